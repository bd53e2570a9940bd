
/*
 * Tokenises strings into the shared Vector p. line and html empty and refill p, and the other
 * methods read or overwrite it by index.
 */
import java.util.Vector;

public class Lib_parse {
	public static Vector p=new Vector();

public static int len() {
return p.size();
}

public static String get(int i) {
return (String) p.elementAt(i);
}

public static void put(String t,int i) {
p.setElementAt (t, i);
}

public static void clear() {
p.removeAllElements ();
System.gc();
}

/**
 * Splits on the first character of div only and drops empty tokens, so a,,b split on a comma gives
 * a and b.
 */
public static void line(String t,String div) {
p.removeAllElements ();
char division = div.charAt(0);
int length = t.length();
String str = "";
for (int i=0; i<length; i++) {
char chr = t.charAt(i);
if (chr == division) {
if (str.length() > 0) {
p.addElement (str);
str = "";
}
} else {
str = str+(String.valueOf(chr));
}
}
if (str.length() > 0) {
p.addElement (str);
}
}

// splits text outside of tags, skipping control characters
public 	static void html (String t) {
p.removeAllElements ();
int s = t.length();
String str = "";
int in = 0;
for (int i = 0;
i < s;
i++) {
char chr = t.charAt(i);
// Text before each tag is trimmed and stored, so <b>Hi</b> there yields Hi and there. A
// whitespace-only run adds an empty string.
if (chr == '<') {
if (str.length() > 0) {
p.addElement (str.trim ());
str = "";
} in = 1;
} else if (chr == '>') {
in = 0;
} else if (in == 0 && chr>31) {
str = str+(String.valueOf(chr));
}
}
if (str.length() > 0) {
p.addElement (str.trim ());
}
}

}
