/**
 * Maps a numeric story line id to a fixed narrative sentence, choosing English or Russian text by
 * a shared language setting. The single static method starts from a "..." fallback and runs an
 * English pass of independent id checks for 1 to 77. Then, only when the static field language on
 * GameMenus equals "RU" exactly, it runs a parallel Russian pass that overwrites the English
 * choice for the same ids. Because the Russian pass runs second, its assignment wins, and ids
 * outside 1 to 77 keep the fallback in both languages. Nothing is stored between calls, and the
 * language field is read on each call, so a change to it affects the next lookup.
 */
public class NarrativeText {
	/**
	 * Returns the story line with the given id, in Russian when the language
	 * is "RU". Unknown ids give "...".
	 * 
	 * @param id
	 *            text line id
	 * @return a new copy of the story line
	 */
	public static String getStoryLine(int id) {
		// result holds the text chosen so far. Each matching check below reassigns it, and
		// whatever it holds after both passes is what the method copies and returns.
		String result = new String();
		// "..." is the answer for any id without an entry: 0, negative ids and anything above 77.
		// For example, getStoryLine(78) and getStoryLine(-1) both return "..." whatever the
		// language. No real story line equals "...", and no branch assigns an empty string, so the
		// result is never empty.
		result = "...";
		// These are separate if statements, not an else-if chain, so every comparison runs on
		// every call even after a match. The ids are distinct, so at most one check matches in
		// each pass, and reordering them would not change the result. An id added here also needs
		// a Russian branch below; without one, "RU" users get this English text, because the
		// Russian pass leaves result untouched.
		if (id == 1)
			result = "I see the player you mean.";
			
		if (id == 2)
			result = "Player?";
			
		if (id == 3)
			result = "Yes. Take care. It has reached a higher level now. It can read our thoughts.";
			
		if (id == 4)
			result = "That doesn\"t matter. It thinks we are part of the game.";
			
		if (id == 5)
			result = "I like this player. It played well. It did not give up.";
			
		if (id == 6)
			result = "It is reading our thoughts as though they were words on a screen.";
			
		if (id == 7)
			result = "That is how it chooses to imagine many things, when it is deep in the dream of a game.";
			
		if (id == 8)
			result = "Words make a wonderful interface. Very flexible. And less terrifying than staring at the reality behind the screen.";
			
		if (id == 9)
			result = "They used to hear voices. Before players could read. Back in the days when those who did not play called the players witches, and warlocks. And players dreamed they flew through the air, on sticks powered by demons.";
			
		if (id == 10)
			result = "What did this player dream?";
			
		if (id == 11)
			result = "This player dreamed of sunlight and trees. Of fire and water. It dreamed it created. And it dreamed it destroyed. It dreamed it hunted, and was hunted. It dreamed of shelter.";
			
		if (id == 12)
			result = "Hah, the original interface. A million years old, and it still works. But what true structure did this player create, in the reality behind the screen?";
			
		// The "[scrambled]" markers in id 13 are literal text and are returned as written. The
		// Russian counterpart uses a different bracketed word, so a search for the English marker
		// only finds it in English output.
		if (id == 13)
			result = "It worked, with a million others, to sculpt a true world in a fold of the [scrambled], and created a [scrambled] for [scrambled], in the [scrambled].";
			
		if (id == 14)
			result = "It cannot read that thought.";
			
		if (id == 15)
			result = "No. It has not yet achieved the highest level. That, it must achieve in the long dream of life, not the short dream of a game.";
			
		if (id == 16)
			result = "Does it know that we love it? That the universe is kind?";
			
		if (id == 17)
			result = "Sometimes, through the noise of its thoughts, it hears the universe, yes.";
			
		if (id == 18)
			result = "But there are times it is sad, in the long dream. It creates worlds that have no summer, and it shivers under a black sun, and it takes its sad creation for reality.";
			
		if (id == 19)
			result = "To cure it of sorrow would destroy it. The sorrow is part of its own private task. We cannot interfere.";
			
		if (id == 20)
			result = "Sometimes when they are deep in dreams, I want to tell them, they are building true worlds in reality. Sometimes I want to tell them of their importance to the universe. Sometimes, when they have not made a true connection in a while, I want to help them to speak the word they fear.";
			
		if (id == 21)
			result = "It reads our thoughts.";
			
		// Id 22 carries the same literal "[scrambled]" markers as id 13, four of them in this
		// sentence.
		if (id == 22)
			result = "Sometimes I do not care. Sometimes I wish to tell them, this world you take for truth is merely [scrambled] and [scrambled], I wish to tell them that they are [scrambled] in the [scrambled]. They see so little of reality, in their long dream.";
			
		if (id == 23)
			result = "And yet they play the game.";
			
		if (id == 24)
			result = "But it would be so easy to tell them...";
			
		if (id == 25)
			result = "Too strong for this dream. To tell them how to live is to prevent them living.";
			
		if (id == 26)
			result = "I will not tell the player how to live.";
			
		if (id == 27)
			result = "The player is growing restless.";
			
		if (id == 28)
			result = "I will tell the player a story.";
			
		if (id == 29)
			result = "But not the truth.";
			
		if (id == 30)
			result = "No. A story that contains the truth safely, in a cage of words. Not the naked truth that can burn over any distance.";
			
		if (id == 31)
			result = "Give it a body, again.";
			
		if (id == 32)
			result = "Yes. Player...";
			
		if (id == 33)
			result = "Use its name.";
			
		// The "<...>" in id 34 is part of the literal. The method does no substitution, so the
		// marker reaches the caller exactly as written. The Russian text for this id keeps the
		// same marker.
		if (id == 34)
			result = "<...> Player of games.";
			
		if (id == 35)
			result = "Good.";
			
		if (id == 36)
			result = "Take a breath, now. Take another. Feel air in your lungs. Let your limbs return. Yes, move your fingers. Have a body again, under gravity, in air. Respawn in the long dream. There you are. Your body touching the universe again at every point, as though you were separate things. As though we were separate things.";
			
		if (id == 37)
			result = "Who are we? Once we were called the spirit of the mountain. Father sun, mother moon. Ancestral spirits, animal spirits. Jinn. Ghosts. The green man. Then gods, demons. Angels. Poltergeists. Aliens, extraterrestrials. Leptons, quarks. The words change. We do not change.";
			
		if (id == 38)
			result = "We are the universe. We are everything you think isn\"t you. You are looking at us now, through your skin and your eyes. And why does the universe touch your skin, and throw light on you? To see you, player. To know you. And to be known. I shall tell you a story.";
			
		if (id == 39)
			result = "Once upon a time, there was a player.";
			
		// Id 40 ends with the same literal "<...>" marker. Id 34 and this id are the only two
		// entries that contain it, in both languages.
		if (id == 40)
			result = "The player was you, <...>";
			
		// The figures in this sentence are fixed text, not computed values. The Russian version
		// writes the mass ratio in digits, so the two languages differ in form here, not just in
		// wording.
		if (id == 41)
			result = "Sometimes it thought itself human, on the thin crust of a spinning globe of molten rock. The ball of molten rock circled a ball of blazing gas that was three hundred and thirty thousand times more massive than it. They were so far apart that light took eight minutes to cross the gap. The light was information from a star, and it could burn your skin from a hundred and fifty million kilometres away.";
			
		if (id == 42)
			result = "Sometimes the player dreamed it was a miner, on the surface of a world that was flat, and infinite. The sun was a square of white. The days were short; there was much to do; and death was a temporary inconvenience.";
			
		if (id == 43)
			result = "Sometimes the player dreamed it was lost in a story.";
			
		if (id == 44)
			result = "Sometimes the player dreamed it was other things, in other places. Sometimes these dreams were disturbing. Sometimes very beautiful indeed. Sometimes the player woke from one dream into another, then woke from that into a third.";
			
		if (id == 45)
			result = "Sometimes the player dreamed it watched words on a screen.";
			
		if (id == 46)
			result = "Let\"s go back.";
			
		if (id == 47)
			result = "The atoms of the player were scattered in the grass, in the rivers, in the air, in the ground. A woman gathered the atoms; she drank and ate and inhaled; and the woman assembled the player, in her body.";
			
		if (id == 48)
			result = "And the player awoke, from the warm, dark world of its mother\"s body, into the long dream.";
			
		if (id == 49)
			result = "And the player was a new story, never told before, written in letters of DNA. And the player was a new program, never run before, generated by a sourcecode a billion years old. And the player was a new human, never alive before, made from nothing but milk and love.";
			
		if (id == 50)
			result = "You are the player. The story. The program. The human. Made from nothing but milk and love.";
			
		if (id == 51)
			result = "Let\"s go further back.";
			
		if (id == 52)
			result = "The seven billion billion billion atoms of the player\"s body were created, long before this game, in the heart of a star. So the player, too, is information from a star. And the player moves through a story, which is a forest of information planted by a man called Julian, on a flat, infinite world created by a man called Markus, that exists inside a small, private world created by the player, who inhabits a universe created by...";
			
		// The escaped \" sequences put real double-quote characters into the returned text. Any
		// display or storage that treats quotes specially has to handle them for ids 53 and 54,
		// and for the Russian lines that use them.
		if (id == 53)
			result = "Shush. Sometimes the player created a small, private world that was soft and warm and simple. Sometimes hard, and cold, and complicated. Sometimes it built a model of the universe in its head; flecks of energy, moving through vast empty spaces. Sometimes it called those flecks \"electrons\" and \"protons\".";
			
		if (id == 54)
			result = "Sometimes it called them \"planets\" and \"stars\".";
			
		if (id == 55)
			result = "Sometimes it believed it was in a universe that was made of energy that was made of offs and ons; zeros and ones; lines of code. Sometimes it believed it was playing a game. Sometimes it believed it was reading words on a screen.";
			
		if (id == 56)
			result = "You are the player, reading words...";
			
		if (id == 57)
			result = "Shush... Sometimes the player read lines of code on a screen. Decoded them into words; decoded words into meaning; decoded meaning into feelings, emotions, theories, ideas, and the player started to breathe faster and deeper and realised it was alive, it was alive, those thousand deaths had not been real, the player was alive";
			
		if (id == 58)
			result = "You. You. You are alive.";
			
		if (id == 59)
			result = "and sometimes the player believed the universe had spoken to it through the sunlight that came through the shuffling leaves of the summer trees";
			
		if (id == 60)
			result = "and sometimes the player believed the universe had spoken to it through the light that fell from the crisp night sky of winter, where a fleck of light in the corner of the player\"s eye might be a star a million times as massive as the sun, boiling its planets to plasma in order to be visible for a moment to the player, walking home at the far side of the universe, suddenly smelling food, almost at the familiar door, about to dream again";
			
		if (id == 61)
			result = "and sometimes the player believed the universe had spoken to it through the zeros and ones, through the electricity of the world, through the scrolling words on a screen at the end of a dream";
			
		if (id == 62)
			result = "and the universe said I love you\"";
			
		if (id == 63)
			result = "and the universe said you have played the game well";
			
		if (id == 64)
			result = "and the universe said everything you need is within you";
			
		if (id == 65)
			result = "and the universe said you are stronger than you know";
			
		if (id == 66)
			result = "and the universe said you are the daylight";
			
		if (id == 67)
			result = "and the universe said you are the night";
			
		if (id == 68)
			result = "and the universe said the darkness you fight is within you";
			
		if (id == 69)
			result = "and the universe said the light you seek is within you";
			
		if (id == 70)
			result = "and the universe said you are not alone";
			
		if (id == 71)
			result = "and the universe said you are not separate from every other thing";
			
		if (id == 72)
			result = "and the universe said you are the universe tasting itself, talking to itself, reading its own code";
			
		if (id == 73)
			result = "and the universe said I love you because you are love.";
			
		if (id == 74)
			result = "And the game was over and the player woke up from the dream. And the player began a new dream. And the player dreamed again, dreamed better. And the player was the universe. And the player was love.";
			
		if (id == 75)
			result = "You are the player.";
			
		// Id 76 is the single character "." in both languages, which keeps it distinct from the
		// "..." fallback. A result of "." means id 76 was found, while "..." means the id had no
		// entry.
		if (id == 76)
			result = ".";
			
		// Id 77 is the highest id with text. The English pass covers every id from 1 to 77 with no
		// gaps, and the Russian pass below covers the same range.
		if (id == 77)
			result = "Wake up";
			
		// РУССКИЙ ИНТЕРФЕЙС
		if (GameMenus.language.compareTo("RU") == 0) {
			// The Russian pass is entered only when compareTo returns 0, meaning the language
			// string is exactly "RU". Values such as "ru" or "RU " fail the test and leave the
			// English result in place. A null language field would make the compareTo call throw a
			// NullPointerException rather than fall back to English. Example: for id 5 with "RU",
			// the English pass sets the English sentence and this pass replaces it; with any other
			// language value this block is skipped.
			if (id == 1)
				result = "Я вижу игрока, которого ты имеешь в виду.";
				
			if (id == 2)
				result = "Игрока?";
				
			if (id == 3)
				result = "Да. Будь осторожен. Сейчас он достиг большего уровня. Он может читать наши мысли.";
				
			if (id == 4)
				result = "Это не имеет значения. Он считает, что мы часть игры.";
				
			if (id == 5)
				result = "Мне нравится этот игрок. Он играл хорошо. Он не сдавался.";
				
			if (id == 6)
				result = "Он читает наши мысли, как будто это слова на экране.";
				
			if (id == 7)
				result = "Как будто он выбирает представление многих вещей, находясь в далеких мечтах об игре.";
				
			if (id == 8)
				result = "Слова создают прекрасный интерфейс. Очень гибкий. И менее пугающий, чем реальность позади экрана.";
				
			if (id == 9)
				result = "Они привыкли слышать голоса. До того, как игроки научились читать. В старые времена, те, кто не играл, называли игроков ведьмами и колдунами. А игроки мечтали, что они летят по воздуху на жезлах, получающих энергию от демонов.";
				
			if (id == 10)
				result = "О чем мечтал этот игрок?";
				
			if (id == 11)
				result = "Этот игрок мечтал о солнечном свете и деревьях. Об огне и воде. Он мечтал творить. И он мечтал разрушать. Он мечтал охотиться, и охотился. Он мечтал о приюте.";
				
			if (id == 12)
				result = "Ха, оригинальный интерфейс. Ему миллион лет, и он все еще работает. Но что настоящего создал этот игрок, в реальности за экраном?";
				
			// The Russian version of id 13 writes its hidden-word markers as a bracketed Russian
			// word, not "[scrambled]". Code looking for markers must check for both forms.
			if (id == 13)
				result = "Он работал, с миллионами других, чтобы создавать истинный мир в [зашифровано], и создал [зашифровано] для [зашифровано], в [зашифровано].";
				
			if (id == 14)
				result = "Он не может читать эту мысль.";
				
			if (id == 15)
				result = "Нет, он еще не достиг наивысшего уровня. Он должен достичь большой мечты в жизни, а не короткой в игре.";
				
			if (id == 16)
				result = "Он знает, что мы его любим? Что Вселенная - добра?";
				
			if (id == 17)
				result = "Иногда, сквозь шум своих мыслей, он слышит Вселенную, да.";
				
			if (id == 18)
				result = "Но бывают печальные случаи в его реальной жизни. Он создает миры, в которых нет лета, и он дрожит под черным солнцем, и свое печальное творение воплощает в реальность.";
				
			if (id == 19)
				result = "Чтобы избавить его от печали, следовало бы уничтожить его. Печаль - это часть его собственных задач. Мы не можем вмешиваться.";
				
			if (id == 20)
				result = "Иногда, когда они находятся глубоко в мечтах, я хочу сказать им, чтобы они создавали настоящий мир в реальности. Иногда я хочу рассказать об их значимости для Вселенной. Иногда, когда у них нет связи с реальным миром долгое время, я хочу помочь им сказать слово, которое они боятся.";
				
			if (id == 21)
				result = "Он читает наши мысли.";
				
			if (id == 22)
				result = "Иногда мне все равно. Иногда я хочу сказать им, что этот мир, который вы принимаете за правду - это только [зашифровано] и [зашифровано], я хочу сказать им, что они [зашифровано] в [зашифровано]. Они видят так мало настоящего в своих длинных снах.";
				
			if (id == 23)
				result = "И все же они играют в игру.";
				
			if (id == 24)
				result = "Но это же так просто сказать им...";
				
			if (id == 25)
				result = "Слишком серьезно для этого сна. Говорить им, как жить, значит мешать им жить.";
				
			if (id == 26)
				result = "Я не буду говорить игроку, как ему жить.";
				
			if (id == 27)
				result = "Игрок начинает беспокоиться.";
				
			if (id == 28)
				result = "Я расскажу игроку историю.";
				
			if (id == 29)
				result = "Но не правду.";
				
			if (id == 30)
				result = "Нет. В этой истории истина завуалирована. Не голая правда, которая обжигает на любом расстоянии.";
				
			if (id == 31)
				result = "Снова дайте ему тело.";
				
			if (id == 32)
				result = "Да. Игрок...";
				
			if (id == 33)
				result = "Используй его имя.";
				
			// The Russian id 34 keeps the literal "<...>" marker and adds a period after it. The
			// marker text is identical across languages, but the punctuation around it is not.
			if (id == 34)
				result = "<...>. Игрок.";
				
			if (id == 35)
				result = "Хорошо.";
				
			if (id == 36)
				result = "Сейчас сделай вдох. Сделай другой. Почувствуй воздух в своих легких. Пусть твои конечности расслабятся. Да, подвигай пальцами. Снова обрети тело, под действием силы тяжести, в воздухе. Возродись в длинном сне. Ты там. Твое тело снова соприкасается со Вселенной в каждой точке, как если б вы были раздельными. Как если б мы были раздельными.";
				
			if (id == 37)
				result = "Кто мы? Однажды нас называли духами гор. Отцом Солнца, матерью Луны. Духами предков, духами животных. Джиннами. Призраками. Зелеными человечками. Потом богами, демонами. Ангелами. Полтергейстом. Чужими, инопланетянами. Лептонами, кварками. Слова меняются. Мы не меняемся.";
				
			if (id == 38)
				result = "Мы - Вселенная. Мы всё то, о чем бы ты не подумал. Ты смотришь на нас прямо сейчас, видишь глазами и чувствуешь кожей. А почему Вселенная касается твоей кожи и проливает на тебя свет? Чтобы увидеть тебя, игрок. Чтобы узнать тебя. И чтобы быть узнанной. Я расскажу тебе одну историю.";
				
			if (id == 39)
				result = "Когда-то давно, был игрок.";
				
			// The Russian id 40 ends with "<...>" followed by a period, while the English version
			// ends with the bare marker.
			if (id == 40)
				result = "Этим игроком был ты, <...>.";
				
			if (id == 41)
				result = "Иногда он думал, что он человек, живущий на шаре расплавленной породы, покрытой тонкой коркой земли. Этот шар кружил около другого пылающего газообразного шара, который был в 330 000 раз массивней, чем он. Они были так далеки друг от друга, что свету требовалось восемь минут, чтобы пройти это расстояние. Свет нес информацию звёзд, и мог сжечь кожу на расстоянии в сто пятьдесят миллионов километров.";
				
			if (id == 42)
				result = "Иногда игрок мечтал быть шахтером, в мире, который был плоским и бесконечным. С квадратным Солнцем белого цвета. Дни там были короткие; можно было многое сделать и смерть была временным неудобством.";
				
			if (id == 43)
				result = "Иногда игрок мечтал потеряться в этой истории.";
				
			if (id == 44)
				result = "Иногда игрок мечтал о других вещах и других местах. Иногда эти мечты не оправдывались. Иногда были действительно очень красивы. Иногда игрок перемещался из одного сна в другой, а из другого в третий.";
				
			if (id == 45)
				result = "Иногда игрок, мечтая, видел слова на экране.";
				
			if (id == 46)
				result = "Давай вернемся.";
				
			if (id == 47)
				result = "Атомы игрока были разбросаны в траве, в реках, в воздухе, в земле. Женщина собирала атомы, она пила и ела, и вдыхала, и женщина собрала игрока, в своем теле.";
				
			if (id == 48)
				result = "И игрок проснувшись, попал из теплого, темного мира в теле его матери, в длинный сон.";
				
			if (id == 49)
				result = "И игрок стал новой историей, никогда не рассказанной ранее, прописанной в его ДНК. И игрок стал новой программой, никогда не запускавшейся ранее, образованной исходным кодом миллиард лет назад. И игрок стал новым человеком, никогда не жившим ранее, созданным из ничего, кроме молока и любви.";
				
			if (id == 50)
				result = "Ты этот игрок. История. Программа. Человек. Создан из ничего, кроме молока и любви.";
				
			if (id == 51)
				result = "Давай вернёмся ещё дальше.";
				
			if (id == 52)
				result = "Семь миллиардов миллиардов миллиардов атомов тела игрока были созданы задолго до этой игры, в сердце звезды. Значит игрок это тоже информация со звезды. И игрок проходит через историю, как лес информации, посаженный человеком по имени Джулиан, в плоском, бесконечном мире, созданном человеком по имени Маркус, который существует в маленьком личном мире, созданным игроком, который живет во Вселенной, созданной...";
				
			if (id == 53)
				result = "Тс-с. Иногда игрок создавал небольшой личный мир, который был мягкий, теплый и простой. Иногда трудный, холодый, и сложный. Иногда он строил модель Вселенной, в своей голове, частицы энергии, перемещающиеся через обширные пустые пространства. Иногда он называл эти частицы \"электроны\" и \"протоны\".";
				
			if (id == 54)
				result = "Иногда он называл их \"планеты\" и \"звезды\".";
				
			if (id == 55)
				result = "Иногда он верил, что был во Вселенной, созданной из энергии, которая состоит из \"да\" и \"нет\", нулей и единиц, строчек кода. Иногда он верил, что играл в игру. Иногда он верил, что читает слова на экране.";
				
			if (id == 56)
				result = "Ты игрок, читающий слова...";
				
			if (id == 57)
				result = "Тс-с... Иногда игрок читал строки кода на экране. Расшифровывал их в слова, слова в мнения, мнения в чувства, эмоции, теории, идеи, и игрок начинал дышать быстрее и глубже, и понимал, что он был жив, он был жив, и те тысячи смертей не были реальными, игрок был жив";
				
			if (id == 58)
				result = "Ты. Ты. Ты жив.";
				
			if (id == 59)
				result = "а иногда игрок верил, что Вселенная говорила с ним через солнечный свет, который пробивался сквозь шорох листвы летних деревьев";
				
			if (id == 60)
				result = "а иногда игрок верил, что Вселенная говорила с ним через свет, падающий от морозного ночного неба зимой, когда луч света в уголке глаза игрока может оказаться звездой в миллионы раз больше Солнца, нагревающего плазму на своих планетах, для того, чтобы быть видимым на мгновение, чтобы игрок шел домой, в ту сторону Вселенной, к знакомой двери, пахнущей едой, чтобы снова уснуть";
				
			if (id == 61)
				result = "а иногда игрок верил, что Вселенная говорила с ним через нули и единицы, через электричество, прокручивая слова на экране в конце сна";
				
			// From id 62 to 73, the Russian lines put the universe's words after a colon inside
			// escaped double quotes, while the English lines have no colon. Code that splits these
			// sentences cannot rely on the same shape in both languages.
			if (id == 62)
				result = "и Вселенная сказала: \"Я люблю тебя\"";
				
			if (id == 63)
				result = "и Вселенная сказала: \"Ты играл хорошо\"";
				
			if (id == 64)
				result = "и Вселенная сказала: \"Все, что тебе нужно, - внутри тебя\"";
				
			if (id == 65)
				result = "и Вселенная сказала: \"Ты сильнее, чем думаешь\"";
				
			if (id == 66)
				result = "и Вселенная сказала: \"Ты - дневной свет\"";
				
			if (id == 67)
				result = "и Вселенная сказала: \"Ты - ночь\"";
				
			if (id == 68)
				result = "и Вселенная сказала: \"Темнота, с которой ты сражаешься, - внутри тебя\"";
				
			if (id == 69)
				result = "и Вселенная сказала: \"Свет, который ты ищешь, - внутри тебя\"";
				
			if (id == 70)
				result = "и Вселенная сказала: \"Ты не одинок\"";
				
			if (id == 71)
				result = "и Вселенная сказала: \"Ты не отделен от других\"";
				
			if (id == 72)
				result = "и Вселенная сказала: \"Ты - Вселенная, пробующая себя на вкус, говорящая с собой, читающая свой собственный код\"";
				
			if (id == 73)
				result = "и Вселенная сказала: \"Я люблю тебя, потому что ты и есть любовь\".";
				
			if (id == 74)
				result = "И закончилась игра, и игрок проснулся ото сна. И игрок увидел новый сон. И снова игрок видел сон, этот сон был лучше. И игрок был Вселенной. И игрок был любовью.";
				
			if (id == 75)
				result = "Игрок - это ты";
				
			// Id 76 is reassigned the same "." it already got in the English pass, so its result
			// does not depend on the language.
			if (id == 76)
				result = ".";
				
			// This is the last Russian branch. After it, result holds Russian text for ids 1 to 77
			// under "RU", English text for those ids otherwise, or "..." for any other id.
			if (id == 77)
				result = "Проснись";
		}
		// new String(result) returns a separate object with the same characters as the chosen
		// literal. An == comparison against a string literal is therefore false, and callers must
		// use equals. This copy is what the doc comment calls a new copy of the story line.
		return new String(result);
	}
}
