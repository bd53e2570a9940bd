/**
 * Returns one short greeting or slogan picked at random from a fixed table of fifty strings, using
 * one draw from the shared generator MainCanvas.random. Some entries repeat. The text at indices
 * 0, 11, 48 and 49 is the same, so it comes up four times as often as a text that appears once.
 */
public class PhraseSource 
{
    public PhraseSource ()
    {
    }

    public static String pickPhrase ()
    {
        String result;
        int idx;

        // This empty value is never returned. The index always lands in 0 to 49, and each of those
        // values matches exactly one of the checks below.
        result = new String ("");
        // Masking with 0x7fffffff clears the sign bit, so the remainder cannot be negative and idx
        // stays in 0..49. For example, nextInt returning -7 becomes 2147483641, and 2147483641 %
        // 50 = 41.
        idx = (MainCanvas.random.nextInt () & 0x7fffffff) % 50;

        // These are separate ifs, not an else chain, so all fifty comparisons run on every call.
        // Only the one whose number equals idx changes result.
        if (idx == 0) result = new String ("game.example");
        if (idx == 1) result = new String ("Hello!");
        if (idx == 2) result = new String ("Читай правила!");
        if (idx == 3) result = new String ("#FF00FF");
        if (idx == 4) result = new String ("0x00FACA");
        if (idx == 5) result = new String ("Randomize!");
        if (idx == 6) result = new String ("Это спарта!");
        if (idx == 7) result = new String ("Сохраняйся!");
        if (idx == 8) result = new String ("Не читери!");
        if (idx == 9) result = new String ("Do not use cheats!");
        if (idx == 10) result = new String ("Приключения ждут!");
        if (idx == 11) result = new String ("game.example");
        if (idx == 12) result = new String ("Больше фраз!");
        if (idx == 13) result = new String ("Больше графона!");
        if (idx == 14) result = new String ("2.0 - it is amazing!");
        if (idx == 15) result = new String ("Автор один! =)");
        if (idx == 16) result = new String ("Исследуй!");
        if (idx == 17) result = new String ("friend.example");
        if (idx == 18) result = new String ("Аффтар жжот!");
        if (idx == 19) result = new String ("Превед!");
        if (idx == 20) result = new String ("Кросафчег!");
        if (idx == 21) result = new String ("Адназначна зачот!");
        if (idx == 22) result = new String ("Первыйнах!");
        if (idx == 23) result = new String ("Риспект!");
        if (idx == 24) result = new String ("Зачетная игора!");
        if (idx == 25) result = new String ("Эта пять!");
        if (idx == 26) result = new String ("Вмемориз!");
        if (idx == 27) result = new String ("Круто!");
        if (idx == 28) result = new String ("Cool!");
        if (idx == 29) result = new String ("Всюду блоки..");
        if (idx == 30) result = new String ("Убей курицу!");
        if (idx == 31) result = new String ("Kill the chicken!");
        if (idx == 32) result = new String ("Blocks anywhere!");
        if (idx == 33) result = new String ("High five!");
        if (idx == 34) result = new String ("Дождь нам не страшен!");
        if (idx == 35) result = new String ("Изучи этот мир!");
        if (idx == 36) result = new String ("Explore this world!");
        if (idx == 37) result = new String ("Узбагойся!");
        if (idx == 38) result = new String ("Все в борядке!");
        if (idx == 39) result = new String ("Нагонец до!");
        if (idx == 40) result = new String ("Здразди!");
        if (idx == 41) result = new String ("Я прознулся!");
        if (idx == 42) result = new String ("Незбагойная багода..");
        if (idx == 43) result = new String ("Как дела?");
        if (idx == 44) result = new String ("Ешь яблоки!");
        if (idx == 45) result = new String ("А ты нашел золото?");
        if (idx == 46) result = new String ("А ты нашел алмазы?");
        if (idx == 47) result = new String ("Ку!");
        if (idx == 48) result = new String ("game.example");
        if (idx == 49) result = new String ("game.example");

        // A new String object holding the chosen text is returned, so no two callers get the same
        // instance.
        return new String (result);
    }
}
