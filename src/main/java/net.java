/*
 * Static helpers for a game's online features: a login and registration screen, a chat viewer, an
 * update check, and the string encoding these share. Free text put into request URLs goes through
 * codeto for percent-encoding. Requests go out through http_get, and the reply text decides what
 * each screen shows next. The static username is the shared state: alogin sets it and saves it in
 * shifted form through aposave and acodename, aexit clears it, and openchat only enters the chat
 * when it holds more than two characters.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

public class net
{     
    /**
     * Logged-in name shared by the whole program; empty means offline, and chat posts send it as
     * the login parameter.
     */
    public static String username = new String();  
    
    /**
     * Builds the request URL for command acode with three data fields; acode is appended as is, so
     * it must already be URL-safe, while d1 to d3 are encoded by codeto (for example "a b" becomes
     * "a%20b").
     */
    public static String createstring(String acode,String d1,String d2,String d3)throws Exception
	{ 
     String out = new String();
     String siteadr = new String();
     
       siteadr = "http://game-server.example/apogee/users.php";                   
	  out = siteadr + "?c=";
      out = out + acode; 
      out = out+"&d1=";
      out = out+codeto(d1);
      out = out+"&d2=";
      out = out+codeto(d2);
      out = out+"&d3=";
      out = out+codeto(d3);      
	  out = new String(out); 
      return new String(out); 		 
	}
     
    /**
     * Sends a GET through H and returns the reply text, or an empty string when nc.L(urla) gives
     * 0; the integer from nc.o() is only printed with an INFO: prefix and never changes the
     * result.
     */
    public static String http_get(String urla)throws Exception   
    {  
       String s = new String();
       H nc = new H();
       String readstring = new String();
       String s1 = new String();
       int g = 0;
       s1 = new String("");
		       
       // A zero result here skips the whole exchange, so callers cannot tell a failed start from
       // an empty reply.
       g = nc.L(urla);
	   if(g!=0)
		 {
          nc.c("GET");
		  nc.L("User-Agent","MIDletPascal browser");
          g = nc.o();
		  s = new String("");
		  s = nc.j();	
          s1 = new String(s);
          readstring = new String("INFO:"+""+g);		   
          System.out.println(readstring);
          nc.c();
         }  
      return new String(s1);		
    }     
    
    /**
     * Same sequence as http_get but with "POST", and d1 passed to nc.o before the reply is read.
     */
    public static String http_get2(String urla,String d1)throws Exception
    {  
       String s = new String();
       H nc = new H();
       String s1 = new String();
       int g = 0;
       s1 = new String("");
		       
       g = nc.L(urla);
	   if(g!=0)
		 {
          nc.c("POST");
		  nc.L("User-Agent","MIDletPascal browser");  
          nc.o(d1);          
          g = nc.o();
		  s = new String("");
		  s = nc.j();	
          s1 = new String(s); 
          nc.c();
         }  
      return new String(s1);		
    }  

    // stored names start with char 1 and have every char shifted by addw
    public static String acodename(String name)throws Exception
	{ 
     // The shift is 2 in both directions; acodename and adecodename must keep the same value or
     // stored names will not decode back.
     int addw = 2;
     String name1 = new String();
     char ch_ = 0;
     int pos = 0;
     // The leading char 1 marks the text as encoded, for example "abc" is saved as char 1 followed
     // by "cde".
     name1 = new String(""+(char)1);      
     
     for(pos=0;pos<=name.length()-1;pos++)
     {
      ch_ = (char)(S.gc(name,pos)+addw);
      name1 = name1+ch_; 
      name1 = new String(name1);
     } 
      
     return new String(name1); 		 
	}
     
    public static String adecodename(String name)throws Exception
	{ 
     int addw = 2;
     String name1 = new String();
     char ch_ = 0;
     int pos = 0;
     name1 = new String("");
     
     // Text without the char 1 marker decodes to an empty name, which alogin treats as "not logged
     // in" and answers by showing the login form.
     if((S.gc(name,0)==1)==false)
     {
      name1 = new String("");
      return new String(name1);
     }
     
     // The loop starts at 1 so the marker is dropped before the shift is undone.
     for(pos=1;pos<=name.length()-1;pos++)
     {
      ch_ = (char)(S.gc(name,pos)-addw);
      name1 = name1+ch_; 
      name1 = new String(name1);
     }
     return new String(name1); 		 
	}
    
    
    /**
     * Replaces the stored login: the store is deleted and reopened so the encoded name is added as
     * a fresh record, which alogin reads back as record 1.
     */
    public static void aposave(String login)throws Exception	
	{
	 int res = 0;
     String s_ = new String();
     RecordStore rs;

      RS.deleteStore("apogee");   
      rs = RS.openStore("apogee");
      RS.addRecord(rs,acodename(login));  
      RS.closeStore(rs);
	}
    
     /**
      * Saves an empty login, stored as only the marker char, so the next alogin decodes "" and
      * shows the form again.
      */
     public static void aexit()throws Exception	
	{	 
     aposave("");
     username = new String("");		
	}
    
    /**
     * Sets username either from the saved record or through an interactive form; the password is
     * sent to the server but never stored.
     */
    public static void alogin()throws Exception
    {       	     
      int s_ = 0;   
      String str = new String();
      String username1 = new String();
      String str1 = new String();
      int showk = 0;   
      int y = 0;
      int curmenu = 0;
      
      str1 = new String("");
      // Centres seven rows of height tmenu.sh, for example a 320 pixel height with sh 20 gives y =
      // (320-140)/2 = 90; the title image sits 20 pixels above that.
      y = (M.I.getHeight()-(tmenu.sh*7))/2;
      // Menu items are numbered 1 to 5: username, password, Login, Register, Offline.
      curmenu = 1;
      username1 = new String("");
      
      RecordStore rs;
        rs = RS.openStore("apogee");
        str = RS.readRecord(rs,1);  	
        str = adecodename(str);
        username1 = new String(str); 
        RS.closeStore(rs); 		
                  
        // A saved name of four or more characters skips the form entirely and is used as the login
        // without asking the server again.
        if((username1.length()<4)==true)
        {
           // Loops until a successful login, a successful registration or Offline sets showk to
           // -1.
           do{     
                tmenu.sestepmenu();
                tmenu.idgb(0,0,0,80,80,80);
                
                M.G.setColor(255, 255, 255);      
	            M.G.drawImage(tmenu.titleim,(M.I.getWidth()-128)/2,y-20,20); 
                
                tmenu.drawlabel("Username:",y);
                if(curmenu==1)
                 tmenu.drawedit(username1,y+tmenu.sh,1,0); 
                else         
                 tmenu.drawedit(username1,y+tmenu.sh,0,0);
                
                 tmenu.drawlabel("Password:",y+(tmenu.sh*2));
                
                if(curmenu==2)
                 tmenu.drawedit(str1,y+(tmenu.sh*3),1,-1); 
                else         
                 tmenu.drawedit(str1,y+(tmenu.sh*3),0,-1);
                
                if(curmenu==3)
                  tmenu.drawbtn("Login",y+(tmenu.sh*4),1);
                else
                 tmenu.drawbtn("Login",y+(tmenu.sh*4),0); 
                 
                if(curmenu==4)
                  tmenu.drawbtn("Register",y+(tmenu.sh*5),1);
                else
                 tmenu.drawbtn("Register",y+(tmenu.sh*5),0);  
                
                if(curmenu==5)
                  tmenu.drawbtn("Offline",y+(tmenu.sh*6),1);
                else    
                 tmenu.drawbtn("Offline",y+(tmenu.sh*6),0);   
                 
                M.T.repaint();
                M.T.serviceRepaints();
                Thread.sleep(20);  
                
               // A key value of 0 means no key, and it stays 0 rather than going through
               // getGameAction.
               s_ = M.takekc();
              if(s_!=0)
               s_ = M.T.getGameAction(s_);
               else 
               s_ = 0;  

              //touch==========================// 
              if((tmenu.is_sensor_game!=0)&&(tmenu.seclicked()!=0))
              {                                  	       	 
                 // A touch selects the item whose row top equals se_ms; a touch on a label row
                 // keeps the current item, but it is still treated as FIRE below.
                 if(tmenu.se_ms==y+tmenu.sh)curmenu = 1;
                 if(tmenu.se_ms==y+(tmenu.sh*3))curmenu = 2;
                 if(tmenu.se_ms==y+(tmenu.sh*4))curmenu = 3;                                            
                 if(tmenu.se_ms==y+(tmenu.sh*5))curmenu = 4;                  
                 if(tmenu.se_ms==y+(tmenu.sh*6))curmenu = 5;
                 
                 s_ = Canvas.FIRE;                
                 tmenu.seclear();                                 
              }
              
              // UP and DOWN stop at items 1 and 5 instead of wrapping around.
              if((s_==Canvas.UP)&&(curmenu>1))
              {               
               curmenu = curmenu - 1;                              
              }  
              if((s_==Canvas.DOWN)&&(curmenu<5))
              {              
               curmenu = curmenu + 1;                                 
              } 
              if(s_==Canvas.FIRE)
              {
               if(curmenu==1)
               {
                 str = tmenu.getmenustring(tmenu.lang(35)+':',username1);
                 username1 = new String(str);                   
               }               
               if(curmenu==2)
               {
                 str = tmenu.getmenustring(tmenu.lang(36)+':',str1);
                 str1 = new String(str);                 
               } 
               if(curmenu==3)
               {                                  
                   tmenu.messdel2("Wait..",255,255,255,0); 
                   // Command "2" sends the name and password; "aut1" accepts, while "aut2" and any
                   // other reply show different messages and keep the form open.
                   str = new String(http_get(net.createstring("2",username1,str1,"")));
                  
                  if((str.compareTo("aut1")==0)==true)
                  {
                    tmenu.messdel(tmenu.lang(39),20,250,20);
                    showk = -1;                    
                  } 
                  if((str.compareTo("aut2")==0)==true)
                  {
                    tmenu.messdel(tmenu.lang(37),250,50,0);
                    showk = 0;                    
                  }
                  
                  if(((str.compareTo("aut1")==0)==false)&&((str.compareTo("aut2")==0)==false))
                  {
                    tmenu.messdel(tmenu.lang(38),250,50,0);
                    showk = 0;                     
                  }
               }                               
               if(curmenu==4)
               {
                   tmenu.messdel2("Wait..",255,255,255,0);
                   // Registration is only sent when the name has 4 to 19 characters and the
                   // password has more than 3, otherwise message 42 is shown; "Wait.." appears
                   // first in both cases.
                   if((username1.length()>3)&((str1.length()>3))&((username1.length()<20)))
                   {
                   // Command "1" registers; "reg1" ends the form and logs in with the name just
                   // registered.
                   str = new String(http_get(net.createstring("1",username1,str1,"")));
                   if((str.compareTo("reg1")==0)==true)
                   {
                    tmenu.messdel(tmenu.lang(41),20,250,20);
                    showk = -1;                   
                   } 
                    
                   if((str.compareTo("reg0")==0)==true)
                   {
                    tmenu.messdel(tmenu.lang(40),250,50,0); 
                    showk = 0;                   
                   } 
                  
                   if(((str.compareTo("reg1")==0)==false)&&((str.compareTo("reg0")==0)==false))
                   {
                    tmenu.messdel(tmenu.lang(38),250,50,0); 
                    showk = 0;                    
                   } 
                   }
                   else                                     
                   {                    
                    tmenu.messdel(tmenu.lang(42),250,200,0);                                                                                 
                    showk = 0;                     
                   }
               }                
               if(curmenu==5)
               {
                 // Offline clears the name, so the save step after the loop is skipped because
                 // aexit has already stored an empty login.
                 username1 = new String(""); 
                 aexit();
                   
                 showk = -1;                    
               } 
              } 
                                         
           }while(showk==0);             
        }
        else
          showk = -1;  
      username = new String(username1);            
      
      // Only a non-empty name is saved and shown, which is why an offline choice leaves the stored
      // login empty.
      if((username.compareTo("")==0)==false)
      {
        aposave(username);    
	    tmenu.aposhow("User: "+username);
      }
    } 	
    
	/**
	 * Always reports 0.
	 */
	public static int isnewversion()throws Exception
	{
      int res = 0;
      res = 0;
      return res;
	}
	
    /**
     * Asks the server for a version number; a value above 199 fetches a download address (a touch
     * variant when is_sensor_game is set) and launches it, otherwise it reports that this is the
     * latest version.
     */
    public static void update()throws Exception
    {
      int gver = 0;
      String ver_all = new String();
      String str = new String(); 
      
      tmenu.messdel2("Wait..",255,255,255,0);
          str = http_get("http://game-server.example/apogee/version.php?name=rescraft");
          ver_all = new String(str);    
          
          str = new String(ver_all);
          if((S.parseInt(str)>199)==true)
          {
          
          tmenu.messdel2("Load v"+str,50,255,50,500); 
          if(tmenu.is_sensor_game!=0)
           str = http_get("http://game-server.example/apogee/version.php?url=rescraft_touch");
          else 
           str = http_get("http://game-server.example/apogee/version.php?url=rescraft"); 
           
            ver_all = new String(str);
            
           // A reply of five characters or fewer is not launched, yet "Updated" is still shown.
           if((ver_all.length()>5)==true)          		  
		    UrlLauncher.launchUrl(ver_all);                         
           
           tmenu.aposhow("Updated");
          }
          else
          {
           str = "";
           str = str + "v1.9.9";
           str = str + " - This latest version";
           tmenu.messdel2(str,50,255,50,2000); 
           tmenu.aposhow("Upgrade stopped");

          }     
    }    
    
    /**
     * Percent-encodes the characters checked below: space, the ASCII punctuation from ! to -, <
     * and >, line feed and carriage return; all other ASCII passes through unchanged.
     */
    public static String codeto(String org)throws Exception
    {
      String org1 = new String();
      String org1d = new String();
      int k = 0;        
      
      org1 = new String("");
      
      for(k=0;k<=org.length()-1;k++)
      {
       // org1d starts as the single character and is swapped for its escape by at most one of the
       // tests that follow.
       org1d = new String(""+(char)S.gc(org,k));          
          
         if(org1d.compareTo(""+(char)32)==0)
          org1d = new String("%20");   
                
         if(org1d.compareTo(""+(char)33)==0)
          org1d = new String("%21");   
         if(org1d.compareTo(""+(char)34)==0)
          org1d = new String("%22");   
         if(org1d.compareTo(""+(char)35)==0)
          org1d = new String("%23");   
         if(org1d.compareTo(""+(char)36)==0)
          org1d = new String("%24");   
         if(org1d.compareTo(""+(char)37)==0)
          org1d = new String("%25");  
          
         if(org1d.compareTo(""+(char)38)==0)
          org1d = new String("%26");  
         if(org1d.compareTo(""+(char)60)==0)
          org1d = new String("%3c");     
         if(org1d.compareTo(""+(char)62)==0)
          org1d = new String("%3e"); 
               
         if(org1d.compareTo(""+(char)40)==0)
          org1d = new String("%28");     
         if(org1d.compareTo(""+(char)41)==0)
          org1d = new String("%29");                  
          
          if(org1d.compareTo(""+(char)42)==0)
          org1d = new String("%2a");      
          
          if(org1d.compareTo(""+(char)43)==0)
           org1d = new String("%2b");  
          if(org1d.compareTo(""+(char)44)==0)
           org1d = new String("%2c");  
          if(org1d.compareTo(""+(char)45)==0)
           org1d = new String("%2d");   
         if(org1d.compareTo(""+(char)10)==0)
          org1d = new String("%0a");
         if(org1d.compareTo(""+(char)13)==0)
          org1d = new String("%0d");
         // Characters above 127 become one %xx per UTF-8 byte; for example U+00E9 gives the bytes
         // C3 A9, so it is written as %c3%a9.
         if(S.gc(org,k)>127)
         {
          byte[] ub = org1d.getBytes("UTF-8");
          org1d = new String("");
          // OR-ing with 0x100 and dropping the first digit keeps two hex digits, so byte 0x0a
          // becomes "10a" and then "0a".
          for(int j=0;j<ub.length;j++)
           org1d = org1d+"%"+Integer.toHexString((ub[j]&0xff)|0x100).substring(1);
         }
                
       org1 = org1+org1d;
       org1 = new String(org1);
      } 
   return new String(org1);       
    }

    public static String decodetext(String str)throws Exception
    {
      String str1 = new String();
      int pos = 0;  
      int ch_ = 0;
      int addrus = 0; 
      
      str1 = new String("");   
      addrus = S.gc("\u0410",0) - 192;  
           
      pos = 0;
      // The do-while reads position 0 before testing the length, so str should not be empty.
      do{
       ch_ = S.gc(str,pos);
         if((ch_>=192)&(ch_<=256))
           ch_ = ch_ + addrus;
                
         str1 = str1 + (char)ch_; 
         str1 = new String(str1);
         pos = pos + 1;
      }while((pos<str.length())==true);

      return new String(str1);
    } 
      
    /**
     * Replaces every occurrence of ls1 with ls3, searching again from the start after each change;
     * ls1 must be non-empty and ls3 must not contain ls1, or the loop never ends.
     */
    public static String replacestr(String ls,String ls1,String ls3)throws Exception
    {   
     String ls2 = new String();
     String ls4 = new String();
       
         ls2 = new String(ls);
        
         while((ls2.indexOf(ls1)>-1)==true)
          {   
           int index = ls2.indexOf(ls1); 
           
            String start = ls2.substring(0, index); //text before
            start = start+ls3;
            String end = ls2.substring(index + ls1.length(), ls2.length());//text after
            
            ls4 = start + end;
            
            ls2 = new String(ls4);   
          }
       return new String(ls2);   
     }    
    
      /**
       * Collapses each run of spaces to one space, for example "a    b" gives "a b"; only a result
       * of exactly one space becomes empty, so single leading and trailing spaces remain.
       */
      public static String trim(String ls)throws Exception
	  {
	  String ls1 = new String();
      String ls2 = new String();
      
       // Because replacestr searches again after each replacement, a run of any length shrinks by
       // one space per pass until no double space is left.
       ls1 = replacestr(ls,"  ",""+(char)32);  
       ls2 = new String(ls1);
       
       if((ls2.compareTo(""+(char)32)==0)==true)
        ls2 = new String("");
      return new String(ls2);
	  } 
      
          
    /**
     * Runs the chat screen in a blocking loop: it fetches messages for def_lang, draws them with
     * scrolling, and on Send collects a line in a TextBox and posts it; it returns when Close is
     * chosen.
     */
    public static void openchat(String def_lang)throws Exception
	{    
      Command cm_exit = new Command("",Command.SCREEN,1);	
      Command cm_ok = new Command("",Command.SCREEN,1);	
      Command cm_send = new Command("",Command.SCREEN,1);
      Command chat_cm = new Command("",Command.SCREEN,1);
      Command cm_register = new Command("",Command.SCREEN,1);
      Command cm_back = new Command("",Command.SCREEN,1);
      
      int s_ = 0;      
      int chat_color1 = 0;
      int chat_color2 = 0;
      int chat_color3 = 0;
      int chat_color4 = 0;
      int chat_color5 = 0;
      int chat_color6 = 0;
      int chat_x = 0;
      int chat_y = 0;
      int chat_mz1 = 0;
      int chat_mz2 = 0; 
      int chat_mz3 = 0;
      int chat_mz5 = 0;
      int chat_mz6 = 0;
      int chs = 0;
      int chss = 0;
      int dfk = 0;
      int chat_exit = 0;
      int t_x,t_y;
      
      String chname = new String();
      String chname1 = new String();
      String chname3 = new String();
      String chname2 = new String();
      String tex = new String();
      String m_text = new String();
      
      int t = 250;
       
      int i = 0;
      
      // Showing a fresh Form and then the canvas puts both onto the display, with FW.CD tracking
      // whichever is current so commands are added to it.
      FW.F = new Form("");
      FW.F.setCommandListener(FW.fw);
      Display.getDisplay(FW.fw).setCurrent(FW.F);
      FW.CD = FW.F;           
      Display.getDisplay(FW.fw).setCurrent(M.T);
      FW.CD = (Displayable)M.T; 
      
      cm_send = new Command(tmenu.lang(43),Command.OK,1);
      cm_exit = new Command(tmenu.lang(44),Command.CANCEL,1);
      cm_back = new Command(tmenu.lang(10),Command.CANCEL,2);
     
      cm_ok = new Command("Ok",Command.OK,1);	
      // The TextBox cancel command uses the same lang(10) label as cm_back, but it is a separate
      // object and is only compared against inside the message entry loop.
      cm_register = new Command(tmenu.lang(10),Command.CANCEL,1); 

       chat_x = 0;
       chat_y = 0;          
       
       // Face 0, style 0 and size 8 are the plain, small system font; chat_mz2 (its height) is the
       // line step used for all text.
       M.G.setFont(Font.getFont(0, 0, 8));
       chat_mz2 = M.G.getFont().getHeight();
       chat_mz1 = M.G.getFont().stringWidth(String.valueOf('W'));
       chat_mz3 = M.G.getFont().stringWidth(String.valueOf('l'));
       chat_mz6 = (chat_mz1+chat_mz3)/2;  
       
       FW.CD.addCommand(cm_send);         
       FW.CD.addCommand(cm_back);
       
       M.T.repaint(); 
       M.T.serviceRepaints();  

       // Chat needs a login longer than two characters; otherwise message 46 is shown and the
       // screen is left at once.
       if((net.username.length()>2)==true)
       {     
       do{
       
          tmenu.messdel2("Refresh..",80,80,80,0); 
       
        // after sending, the server reply is shown instead of a new fetch
        if(!(chat_cm==cm_ok))
        {
         chname2 = "http://game-server.example/apogee/apogee_chat.php?game=rescraft&lang="+def_lang;
         m_text = new String(http_get(chname2));    
        }          
         
         Lib_parse.clear();
         // Splits the reply into one entry per line; after a send this is the reply to the post,
         // not a fresh fetch.
         Lib_parse.line(m_text,String.valueOf('\n'));
       
       // Redraws the list until a command ends it: Send, Back, or the refresh timer, which sets
       // cm_exit.
       do{
        M.G.setColor(20,20,20); 
        M.G.fillRect(0,0,M.I.getWidth(),M.I.getHeight());  
        
         M.G.setColor(40,40,40);
       
       // chs is the scroll offset, always between -2*chat_y and 0, so drawing starts at or above
       // the top edge.
       chat_y = chs;
       if((Lib_parse.len()>0)==true)
       {
	   for(i=0;i<=Lib_parse.len()-1;i++)
	   {
         // each line is "name: text"
         dfk = Lib_parse.get(i).indexOf(String.valueOf(':'));
         // Lines with no colon, or a colon with fewer than two characters after it, are skipped;
         // "bob: hi" gives the name "bob" and the text "hi".
         if((dfk<0)|(dfk+2>Lib_parse.get(i).length()))continue;
         chname = new String(Lib_parse.get(i).substring(0,dfk));
         tex = new String(Lib_parse.get(i).substring(dfk+2,Lib_parse.get(i).length()));         
         
         M.G.setColor(150,150,150);  
         M.G.drawLine(0,chat_y-1,M.I.getWidth(),chat_y-1);
         M.G.setColor(75,75,75);
         M.G.drawLine(0,chat_y,M.I.getWidth(),chat_y);
         
         M.G.setColor(0,160,250);
           
           // Moderator, admin and SERVER names each get their own colour; every other name is
           // drawn in blue.
           if(((chname.compareTo("moderator01")==0)==true)||((chname.compareTo("Moderator01")==0)==true))
            M.G.setColor(30,220,250);
           if(((chname.compareTo("Admin")==0)==true)||((chname.compareTo("admin")==0)==true))
            M.G.setColor(240,80,10);            
          if((chname.compareTo("SERVER")==0)==true)
            M.G.setColor(255,0,0);           
          
           M.G.drawString(String.valueOf('[')+chname+String.valueOf(']'), 2, chat_y+2, 20);
          
	    chat_y = chat_y + chat_mz2;         
          M.G.setColor(210,210,210);
          if((chname.compareTo("SERVER")==0)==true)
            M.G.setColor(220,0,0);
        
        chat_x = 2; 
        chname3 = "";  
        
       // wrap long messages word by word
       if(M.G.getFont().stringWidth(tex)>M.I.getWidth()-5)
       {
       // Each word is collected up to and including its space, or up to the last character, then
       // measured; a word that would pass the right edge starts a new row at x = 2.
       for(chss=0;chss<=tex.length()-1;chss++)
	   {
      chname1 = new String(""+(char)S.gc(tex,chss));
       chname3 = new String(chname3+chname1);
            
	   if(((S.gc(tex,chss)==32)|(chss==tex.length()-1)))
       {    
         chname1 = new String(chname3);
         dfk = M.G.getFont().stringWidth(chname1);
           chname3 = new String("");
          
          if(!(chat_x+dfk<=M.I.getWidth()))
          {
           chat_x = 2;
           chat_y = chat_y + chat_mz2;
          }
            M.G.drawString(chname1, chat_x, chat_y, 20);  
            chat_x = chat_x + dfk;

	   } 
	   } 
       }
       else
         M.G.drawString(tex, chat_x, chat_y, 20);
       
       chat_y = chat_y+chat_mz2+5;  
        // Drawing stops once a line passes 20 pixels above the bottom, so lines further down are
        // not drawn in this frame.
        if((chat_y>M.I.getHeight()-20)==true)
         break;
      }
      }  
       // Fills a 30 pixel bar at the bottom for the Send and Close labels; touches in the bottom
       // 35 pixels are treated as taps on these labels.
       M.G.setColor(0,0,0); 
       M.G.fillRect(0,M.I.getHeight()-30,M.I.getWidth(),30);
       M.G.setColor(200,200,200);
       M.G.drawLine(0,M.I.getHeight()-30,M.I.getWidth(),M.I.getHeight()-30);
         M.G.drawString("Send", 4,M.I.getHeight()-28, 20);	 
         M.G.drawString("Close", M.I.getWidth()-4-M.G.getFont().stringWidth("Close"),M.I.getHeight()-28, 20); 
       M.T.repaint();
       M.T.serviceRepaints(); 
       
       // The key in M.KP is read separately for UP and DOWN; each moves the list by 5 pixels
       // within the scroll range.
       s_ = M.KP; 	
        if(s_!=0)
         s_ = M.T.getGameAction(s_);       
       if((s_==Canvas.UP)&(chs<0)) 
       {       
	    chs = chs + 5;
       } 
       s_ = M.KP; 	
        if(s_!=0)
         s_ = M.T.getGameAction(s_);       
       if((s_==Canvas.DOWN)&(chs>-chat_y*2))
       {       
	    chs = chs - 5;
       }      
        
	     // The last command is taken and the slot cleared, so each command press is handled only
	     // once.
	     chat_cm = FW.LC;        
         FW.LC = null;          
         
                  if(tmenu.is_sensor_game!=0) 
                  {
                   t_y = Lib_sensor.pointer_dragged_y();
                   // Falls back to the press position when there is no drag position, which is
                   // reported as 0.
                   if(t_y==0)t_y = Lib_sensor.pointer_pressed_y();                  
                 
                   t_x = Lib_sensor.pointer_state();
                  // chat_color4 holds the previous pointer state and chat_color1 the previous y;
                  // on a new press the anchor is reset so the list does not jump.
                  if((t_x!=chat_color4)&(t_x==1))
                   chat_color1 = t_y;          
                  
                   if(chat_color1==0)
                    chat_color1 = t_y;
                 
                 // dragging scrolls the list
                 chs = chs + (t_y - chat_color1);
                 
                 chat_color1 = t_y;  
                  
                 // Only the change of state from 0 to 1 counts as a tap, left half for Send and
                 // right half for Close, so holding the pointer down does not repeat it.
                 if((t_x==1)&(chat_color4==0))
                 {
                   if(Lib_sensor.pointer_pressed_y()>M.I.getHeight()-35)
                   if(Lib_sensor.pointer_pressed_x()<M.I.getWidth()/2) 
                     chat_cm = cm_send; 
                   else 
                     chat_cm = cm_back; 
                 } 
                 
                 chat_color4 = t_x;
                }        
        
            // Limits the offset to between -2*chat_y and 0, where chat_y is the bottom of the
            // content drawn in this frame.
            if(chs>0)
             chs = 0;
            if(chs<-chat_y*2)
             chs = -chat_y*2;
			// With 250 ticks of at least 20 ms each, the list refreshes itself about every five
			// seconds or more through cm_exit.
			Thread.sleep(20);
            // periodic refresh
            t = t - 1;
            if((t<0)==true)
            {
             t = 250;
             chat_cm = cm_exit;
            }
        }while(!((chat_cm==cm_send)|(chat_cm==cm_exit)|(chat_cm==cm_back)));

        // Only Back ends the outer loop; cm_exit and Send lead back to a new pass.
        if(chat_cm==cm_back)chat_exit=-1;       
        if(chat_cm==cm_send)
        {
         FW.F = new Form(""); 
         FW.F.setCommandListener(FW.fw);
         Display.getDisplay(FW.fw).setCurrent(FW.F);
         FW.CD = FW.F;         
         Display.getDisplay(FW.fw).setCurrent(FW.F);
         FW.CD = FW.F;

         // TextBox limited to 100 characters with constraint 0, which allows any text input.
         FW.TB = new TextBox(tmenu.lang(45),"",100,0);
         Display.getDisplay(FW.fw).setCurrent(FW.TB);
         FW.CD = FW.TB;

         FW.TB.setCommandListener(FW.fw);        

           FW.CD.addCommand(cm_ok);
           FW.CD.addCommand(cm_register);
            
          M.T.repaint(); 
          M.T.serviceRepaints();

            // Polls every 100 ms until OK or the cancel command arrives; other commands are read
            // and dropped.
            do{
            chat_cm = FW.LC;          
            FW.LC = null;               
            Thread.sleep(100);
            }while(!((chat_cm==cm_ok)|(chat_cm==cm_register)));

         Display.getDisplay(FW.fw).setCurrent(M.T);
         FW.CD = M.T;
         
         // The canvas commands are added again after returning from the TextBox so Send and Back
         // work in the next pass.
         FW.CD.addCommand(cm_send);         
         FW.CD.addCommand(cm_back);
         M.T.repaint(); 
         M.T.serviceRepaints(); 
 
       // On cancel chat_cm is not cm_ok, so the next pass fetches the list again; on OK that fetch
       // is skipped.
       if(chat_cm==cm_ok)
       {
        tex = FW.TB.getString(); 
              
        // A message made only of spaces trims to empty and is rejected, and the previous m_text is
        // shown again.
        tex = trim(tex); 
        
        if((tex.length()>0)==true)
        {     
        // The login and the text are both encoded by codeto; the reply replaces m_text and the
        // refresh timer restarts.
        chname2 = "http://game-server.example/apogee/apogee_chat.php?d=1&game=rescraft&lang="+def_lang+"&login="+codeto(net.username)+"&text=";
        chname2 = chname2+codeto(tex); 
        
        m_text = new String(http_get(chname2));   
        t = 250;
       }
       else
       tmenu.messdel2("Bad message",255,100,50,2000);
     }

      }
       }while(chat_exit==0);
       }
       else
        tmenu.aposhow(tmenu.lang(46));
       
    
         // Removes the canvas commands before handing the display back through a new Form and then
         // the canvas.
         FW.CD.removeCommand(cm_send); 
         FW.CD.removeCommand(cm_exit);         
         FW.CD.removeCommand(cm_back); 
      
      FW.F = new Form(""); 
      FW.F.setCommandListener(FW.fw);
      Display.getDisplay(FW.fw).setCurrent(FW.F);
      FW.CD = FW.F;           
      Display.getDisplay(FW.fw).setCurrent(M.T); 
      FW.CD = (Displayable)M.T;
      
      // Face 32 is the monospace system font, which is left set for the screens that follow.
      M.G.setFont(Font.getFont(32, 0, 8));
 }
}
