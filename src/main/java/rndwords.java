/**
 * Holds a single static picker of short display phrases; it keeps no state of its own.
 */
public class rndwords
{
	
	 /**
	  * Returns one of 50 fixed phrases. Each call draws exactly one int from M.RNG, so calling it
	  * changes the generator's later output.
	  */
	 public static String getrandomword() throws Exception 
	 {
	 // The word stays empty only if no branch below matches. That cannot happen while max is kept
	 // in 0..49.
	 String word = new String ();
	 String back = new String();
	   
	   
	   final int nullint = 0;
			
		// Clearing the sign bit makes the value non-negative. A negative remainder would match no
		// branch. For example, -1 becomes 2147483647, and 2147483647 % 50 = 47, which gives "Ку!".
		int max = M.RNG.nextInt() & Integer.MAX_VALUE;
		max = nullint | max;
		// The result is in 0..49, and each value needs its own branch below. Adding a phrase means
		// raising this modulus and adding a branch for the new value. For example, 123 % 50 = 23,
		// which gives "Риспект!".
		max = max % 50; // number of phrases, start from 0
			
			// one phrase per remainder value
			
			if(max == 0)
			{
				  word = new String ("splash-site.example");
			}
			
			
			
			if(max == 1)
			{
			
				// Hello
				  word = new String ("Hello!");
			}
			
			
			
			if(max == 2)
			{
				// "Читай правила!"
				
				word = new String ("Читай правила!");
			}
			
			
			
			if(max == 3)
			{
				// "#FF00FF"
			  
				word = new String ("#FF00FF");
				
				
			}
			
			
			
			if(max == 4)
			{
				// "0x00FACA"
				
				word = new String ("0x00FACA");
				
			}
			
			
			if(max == 5)
			{
				// "Randomize!"
			
				word = new String ("Randomize!");
				
			}
			
			if(max == 6)
			{
				// "Это спарта!"
		
					word = new String ("Это спарта!");
				
			}
			
			if(max == 7)
			{
				// "Сохраняйся!"
				word = new String ("Сохраняйся!");
				
				
			}
			
			if(max == 8)
			{
				// "Не читери!"
		
				word = new String ("Не читери!");
			
			}
			
			if(max == 9)
			{
				// "Do not use cheats!"
		
					word = new String ("Do not use cheats!");
				
			}
			
			if(max == 10)
			{
				// "Приключения ждут!"
				
				word = new String ("Приключения ждут!");
			}
			
			if(max == 11)
			{
				// "Скоро обновление"
			word = new String ("Скоро обновление");
				
			}
				
			
			if(max == 12)
			{
				// "Больше фраз!" 
				
				word = new String ("Больше фраз!");
			}
			
			
			if(max == 13)
			{
				// "Больше графона!"
			
				word = new String ("Больше графона!");
					
			}
			
			
			if(max == 14)
			{
				// "1.9.x - it is amazing!"
			
				word = new String ("1.9.x - it is amazing!");
				
			}
			
			
			
			if(max == 15)
			{
				// "Автор один! =)"
			
				word = new String ("Автор один! =)");
					
			}
			
			if(max == 16)
			{
				// "Исследуй!"
			
				word = new String ("Исследуй!");
				
			}
			
			if(max == 17)
			{
				// second-site.example
				
				word = new String ("second-site.example");
			}
			
			if(max == 18)
			{
				// Аффтар жжот!
			
				word = new String ("Аффтар жжот!");
				
			}
			
			if(max == 19)
			{
				// "Превед!"
			
				word = new String ("Превед!");
				
			}
			
			if(max == 20)
			{
				// Кросафчег!
			
				word = new String ("Кросафчег!");
				
			}
			
			if(max == 21)
			{
				// Адназначна зачот!
			
				word = new String ("Адназначна зачот!");
				
			}
			
			if(max == 22)
			{
				// Первыйнах!
			
				word = new String ("Первыйнах!");
				
			}
			
			if(max == 23)
			{
				// Риспект!
			
				word = new String ("Риспект!");
				
			}
			
			if(max == 24)
			{
				// "Зачетная игора!"
			
				word = new String ("Зачетная игора!");
					
			}
			
			
			if(max == 25)
			{
				// "Эта пять!"
			
				word = new String ("Эта пять!");
					
			}
			
			if(max == 26)
			{
				// "Вмемориз!"
			
				word = new String ("Вмемориз!");
					
			}
			
			
			if(max == 27)
			{
				// "Круто!"
				
				word = new String ("Круто!");
					
			}
			
			
			if(max == 28)
			{
				// "Cool!"
			
				word = new String ("Cool!");
					
			}
			
			
			if(max == 29)
			{
				// "Всюду блоки.."
			
				word = new String ("Всюду блоки..");
					
			}
			 
			
			
			if(max == 30)
			{ // Убей курицу!
				word = new String ("Убей курицу!");
			}
			
			
			if(max == 31)
			{ // Kill the chicken!
				word = new String ("Kill the chicken!");
			}
			
			if(max == 32)
			{ // Blocks anywhere!
				word = new String ("Blocks anywhere!");
			}
			
			if(max == 33)
			{ // High five!
				word = new String ("High five!");
			}
			
			
			
			if(max == 34)
			{ // Дождь нам не страшен!
				word = new String ("Дождь нам не страшен!");
			}
			
			
			if(max == 35)
			{ // "Изучи этот мир!"
				word = new String ("Изучи этот мир!");
			}
			
			if(max == 36)
			{ // "Explore this world!"
				word = new String ("Explore this world!");
			}
			
			if(max == 37)
			{ // "Узбагойся!"
				word = new String ("Узбагойся!");
					
			}
			
			
			if(max == 38)
			{ // "Все в борядке!"
				word = new String ("Все в борядке!");
			}
			
			if(max == 39)
			{ // "Нагонец до!"
				word = new String ("Нагонец до!");
			}
			
			if(max == 40)
			{ // "Здразди!"
				word = new String ("Здразди!");
			}
			
			if(max == 41)
			{ // "Я прознулся!"
				word = new String ("Я прознулся!");
			}
			
			if(max == 42)
			{ // "Незбагойная багода.."
				word = new String ("Незбагойная багода..");
			}
			
			
			if(max == 43)
			{ // "Как дела?"
				word = new String ("Как дела?");
			}
			
			if(max == 44)
			{ // "Ешь яблоки!"
				word = new String ("Ешь яблоки!");
			}
			
			if(max == 45)
			{ // "А ты нашел золото?"
				word = new String ("А ты нашел золото?");
			}
			
			if(max == 46)
			{ // "А ты нашел алмазы?"
				word = new String ("А ты нашел алмазы?");
			}
			
			
			if(max == 47)
			{ // "Ку!"
				word = new String ("Ку!");
			}
			
			// Values 48 and 49 repeat the phrase from value 0, so that phrase comes up 3 times in
			// 50 and every other phrase 1 time in 50.
			if(max == 48)
			{ // "splash-site.example"
				word = new String ("splash-site.example");
			}
			
			if(max == 49)
			{ // "splash-site.example"
				word = new String ("splash-site.example");
			}
		
             // Each call returns a new String object, so callers can compare results with equals
             // but not with ==.
             String copy = new String(word);
             return copy;
	  }
	   
	   
	   
	
}
