/*
 * Builds a random text message from a template list, where each "$name" header starts a section,
 * repeated headers with the same name add alternative modules, and quoted texts under a module
 * form options separated by blank lines. createMessage walks the list with the shared cursor pos.
 * It uses zjistitProcenta to check weight, day and time parameters against the moment taken by
 * getNow, then picks one module per section by weight and one text per option. It then capitalizes
 * sentence starts, adds random letter slips and applies the case and spacing settings. create
 * repeats all this until the result fits MaximalneZnaku.
 */
package cz.calnora.girlfriend.free;

import java.util.Calendar;
import java.util.Random;

public class Message
{
    private static final String TAG = "Message";
    
	public String Text;

	/**
	 * Results must be strictly shorter than this to be returned uncut; see create.
	 */
	public int MaximalneZnaku = 160;
	/**
	 * Number of random letter slips attempted; each changes one letter or nothing.
	 */
	public int MaximalneChyb = 0;
	public boolean JenVelkaPismena = false;
	public boolean OdstranitMezery = false;

	/**
	 * Bits returned by getStatus: end of an option group, and end of the whole section.
	 */
	private static final byte KONEC_MOZNOSTI = 1;
	private static final byte KONEC_SEKCE = 2;

	/**
	 * Column used in the day tables: 0 Czech, 1 English, 2 German, set by setLanguage.
	 */
	private int lng = 1;

	private static final String PO[] = {"PO", "MON", "MO"};
	private static final String UT[] = {"UT", "TUE", "DI"};
	private static final String ST[] = {"ST", "WED", "MI"};
	private static final String CT[] = {"CT", "THU", "DO"};
	private static final String PA[] = {"PA", "FRI", "FR"};
	private static final String SO[] = {"SO", "SAT", "SA"};
	private static final String NE[] = {"NE", "SUN", "SO"};

	private static final String PO_ST[] = {"PO-ST", "MON-WED", "MO-MI"};
	private static final String PO_CT[] = {"PO-CT", "MON-THU", "MO-DO"};
	private static final String PO_PA[] = {"PO-PA", "MON-FRI", "MO-FR"};
	private static final String PO_SO[] = {"PO-SO", "MON-SAT", "MO-SA"};
	private static final String PO_NE[] = {"PO-NE", "MON-SUN", "MO-SO"};
    private static final String UT_CT[] = {"UT-CT", "TUE-THU", "DI-DO"};
    private static final String UT_PA[] = {"UT-PA", "TUE-FRI", "DI-FR"};
    private static final String UT_SO[] = {"UT-SO", "TUE-SAT", "DI-SA"};
    private static final String UT_NE[] = {"UT-NE", "TUE-SUN", "DI-SO"};
    private static final String ST_PA[] = {"ST-PA", "WED-FRI", "MI-FR"};
    private static final String ST_SO[] = {"ST-SO", "WED-SAT", "MI-SA"};
    private static final String ST_NE[] = {"ST-NE", "WED-SUN", "MI-SO"};
	private static final String CT_SO[] = {"CT-SO", "THU-SAT", "DO-SA"};
	private static final String CT_NE[] = {"CT-NE", "THU-SUN", "DO-SO"};
    private static final String PA_NE[] = {"PA-NE", "FRI-SUN", "FR-SO"};

	/**
	 * Single-day tables in Monday-first order, scanned by isOtherDay to find tokens that clash
	 * across languages.
	 */
	private static final String DNY[][] = {PO, UT, ST, CT, PA, SO, NE};

	/**
	 * Today's day bit (same encoding as Den) and the current hour and minute, refilled by getNow
	 * at the start of each createMessage.
	 */
	private int den = 0;
	private int hod = 0;
	private int min = 0;
	
	/**
	 * Read cursor into list, shared by every read method; createMessage saves and restores it to
	 * jump between modules.
	 */
	private int pos=0;
	/**
	 * Weight meaning "no percentage given"; createMessage later replaces it with an equal share of
	 * what is left.
	 */
	private int DEFAULT_PROCENT = -1;
	
	/**
	 * Covers every day bit, so parameters without a leading day apply on any day.
	 */
	private final int VSECHNY_DNY = 255;
	private String list;

	/**
	 * Matching is by substring, first with the current language's token and then with any
	 * language's that doesn't name another day in the current language (SO is Saturday in Czech
	 * and Sunday in German). So "MON-FRI" also sets the MON and FRI bits, and the range lines only
	 * add the days between.
	 */
	private boolean isDay(String poz, String[] day)
	{
		if(poz.indexOf(day[lng]) < 0)
		{
			for (int i = 0; i < day.length; i++) 
			{
				if(poz.indexOf(day[i]) >= 0 && !isOtherDay(day[i], day))
				{
					return true;
				}
			}
			return false;
		}
		return true;
	}
	
	/** True when token is the current language's name of a day other than the given day. */
	private boolean isOtherDay(String token, String[] day)
	{
		for (String[] other : DNY)
			if (other != day && other[lng].equals(token)) return true;
		return false;
	}

	/**
	 * Turns every day token or range found in the text into a bitmask: Saturday 1, Sunday 2,
	 * Monday 4 through Friday 64. In English "MON-FRI" sets 4 and 64 from the single days and 124
	 * from the range, so the result is 124; text with no day token gives 0.
	 */
	private int Den(String text)
	{
		text = text.toUpperCase();
		
		int dny = 0;
		if(isDay(text, PO)) dny |= 4;
		if(isDay(text, UT)) dny |= 8;
		if(isDay(text, ST)) dny |= 16;
		if(isDay(text, CT)) dny |= 32;
		if(isDay(text, PA)) dny |= 64;
		if(isDay(text, SO)) dny |= 1;
		if(isDay(text, NE)) dny |= 2;

		if(isDay(text, PO_ST)) dny |= 4+8+16;
		if(isDay(text, PO_CT)) dny |= 4+8+16+32;
		if(isDay(text, PO_PA)) dny |= 4+8+16+32+64;
		if(isDay(text, PO_SO)) dny |= 1+4+8+16+32+64;
		if(isDay(text, PO_NE)) dny |= 127;

		if(isDay(text, UT_CT)) dny |= 8+16+32;
		if(isDay(text, UT_PA)) dny |= 8+16+32+64;
		if(isDay(text, UT_SO)) dny |= 1+8+16+32+64;
		if(isDay(text, UT_NE)) dny |= 1+2+8+16+32+64;
		if(isDay(text, ST_PA)) dny |= 16+32+64;
		if(isDay(text, ST_SO)) dny |= 1+16+32+64;
		if(isDay(text, ST_NE)) dny |= 1+2+16+32+64;
		if(isDay(text, CT_SO)) dny |= 1+32+64;
		if(isDay(text, CT_NE)) dny |= 1+2+32+64;
		if(isDay(text, PA_NE)) dny |= 1+2+64;
		return dny;
	}
	
	/**
	 * Skips whitespace (any char up to ' '), returns the following run of non-space characters and
	 * leaves pos just past its separator; returns null once only whitespace remains.
	 */
	private String readWord()
	{
	  while (pos < list.length())
	  {
	      if (list.charAt(pos) > ' ') break;
	      pos++;
	  }
	  if (pos >= list.length())
	    return null;
	
	  int start = pos;
	
	  while (pos < list.length())
	  {
	    char c = list.charAt(pos++);
	
	    if (c <= ' ') break;      
	
	  }
	  
	  // The word runs to its separator, or to the end of the list.
	  return list.substring(start, list.charAt(pos-1) <= ' ' ? pos-1 : pos);
	}
	
	/**
	 * Needs a pair of double quotes ahead of pos; returns what lies between them and leaves pos
	 * just after the closing quote.
	 */
	private String readText()
	{
	
	  while (list.charAt(pos++) != '\"') {}
	  
	  int start = pos;
	  while (list.charAt(pos++) != '\"') {}
	
	  return list.substring(start, pos-1);
	}
	
	/**
	 * Looks ahead without moving pos: skips the rest of the current line, then scans the
	 * whitespace after it. A second newline before any text (a blank line) ends the option group.
	 * A '$' or the end of the list also ends the section. A text character found first gives 0, so
	 * the same option continues.
	 */
	private byte getStatus()
	{
	  byte status = 0;
	
	  int start = pos;
	
	  while(start < list.length())
	  {
		  if(list.charAt(start) == '\n') break;
		  start++;
	  }
	  start++;
	
	  while (start < list.length())
	  {
	    char c = list.charAt(start++);
	
	    if (c == '\n')
	       status = KONEC_MOZNOSTI;
	
	    if (c == '$')
	    {
	       status = KONEC_MOZNOSTI | KONEC_SEKCE;
	       break;
	    }
	    if (c > ' ') break;
	  }
	  if (start >= list.length())
	    status = KONEC_MOZNOSTI | KONEC_SEKCE;
	
	  return status;
	}
	
	/**
	 * Returns "" and rewinds pos when the next word is missing or starts a section ('$') or a text
	 * ('"'), so the caller stops and the following read sees that token again.
	 */
	private String readParametr()
	{
	  int start = pos;
	
	  String parametr = readWord();
	
	  if ((parametr==null) || (parametr.length()==0) || (parametr.charAt(0)=='$') || (parametr.charAt(0)=='\"'))
	  {
	    // chyba v textu vratim puvodni pozici
	    parametr = "";
	    pos = start;
	  }
	
	  return parametr;
	}

	/**
	 * Only the form "H:M-H:M" is checked, in minutes with both ends inclusive: "8:00-12:30" at
	 * 9:15 tests 480 <= 555 <= 750. Any parameter lacking ':' or '-', such as "30%" or "PO-PA",
	 * passes.
	 */
	private boolean casOK(String text, int hod, int minuty)
	{
		int pp1=text.indexOf(':');
		int pomlcka=text.indexOf('-');
		int pp2=text.lastIndexOf(':');
		
		if((pp1 == -1) || (pomlcka == -1) || (pp2 == -1)) return true;
		
		int hodOd = Integer.parseInt(text.substring(0, pp1));
		int minOd = Integer.parseInt(text.substring(pp1+1, pomlcka));
		
		int hodDo = Integer.parseInt(text.substring(pomlcka+1, pp2));
		int minDo = Integer.parseInt(text.substring(pp2+1));

		int mmin = hodOd * 60 + minOd;
		int mmax = hodDo * 60 + minDo;

		int now = hod * 60 + minuty;
		
		return (mmin <= now) && (now <= mmax);
	}

	/**
	 * Calendar numbers Sunday 1 to Saturday 7; modulo 7 turns Saturday into 0, so Saturday gives
	 * bit 1, Sunday 2, Monday 4 and Friday 64, the bits Den uses.
	 */
	private void getNow()
	{
		Calendar kalendar = Calendar.getInstance();

		// bit dne: sobota = 1, nedele = 2, pondeli = 4 ... patek = 64
		den = 1 << (kalendar.get(Calendar.DAY_OF_WEEK) % 7);

		hod = kalendar.get(Calendar.HOUR_OF_DAY);
		min = kalendar.get(Calendar.MINUTE);
	}
	
	/**
	 * Reads the parameters after a header or a text, up to the next '$' or quote, and returns a
	 * weight: -1 when none is given, N from "N%", or 0 to exclude the item. If the first parameter
	 * names days, the item is excluded unless today is among them. Later parameters are applied in
	 * order and overwrite the result. Example in Czech: "PO-PA 30%" gives 30 on Wednesday and 0 on
	 * Saturday.
	 */
	private int zjistitProcenta()
	{
		int nacista_se_procenta = DEFAULT_PROCENT;
		int zkontroluj_dny = VSECHNY_DNY;

		String parametr = readParametr();
		int uvedeneDny = Den(parametr);

		boolean uvedenDen = (uvedeneDny != 0);
		boolean obecneParametry = !uvedenDen;

		if (uvedenDen)
		{
		   nacista_se_procenta = 0;
		   zkontroluj_dny = uvedeneDny;           
		}

		while(parametr.length() > 0)
		{
	        if ((den & zkontroluj_dny) != 0)
	        {
	            // A matching day parameter resets to unspecified, so a day-limited item without
	            // "%" still gets an equal share.
	            if(Den(parametr) != 0 && !obecneParametry)
	            {
	               nacista_se_procenta = DEFAULT_PROCENT;
	            }
	
	            if (parametr.lastIndexOf('%') != -1)
	            {               
	                // nalezen parametr "%"
	               nacista_se_procenta = Integer.parseInt(parametr.substring(0, parametr.lastIndexOf('%')));           
	            }
	
	            // A time window that does not contain the current time sets the weight to 0.
	            if (!casOK(parametr, hod, min))
	            {
	               // je to mimo definovany cas
	               nacista_se_procenta = 0;
	            }
	        }
	        parametr = readParametr();
		}

		return nacista_se_procenta;
	}
	
	/**
	 * Returns 1 for a null list, 2 when a section does not start with '$', otherwise 0 with the
	 * result in Text. Text is cleared first, so early returns leave it empty.
	 */
	private int createMessage(String puvodniseznam)
	{
	  // Sized for up to 200 candidate texts per option and 19 modules per section, plus the end
	  // marker.
	  String [] tmpList=new String[200];
	  int[] sekceProcent = new int[20];
	  int[] sekcePozice = new int[20];
	
	  Random rnd = new Random();
	  
	  Text = "";
	
	  tmpText.setLength(0);
	  if (puvodniseznam == null) return 1;
	  
	  list = puvodniseznam;
	
	  pos = 0;
	
	  getNow(); // ziskam aktualni den, hodinu a minuty
	  
	  int i;
	
	  while (true)
	  {
	     int pocetModulu = 0;
	
	     String jmenoSekce = readWord();
	
	     if ((jmenoSekce==null) || (jmenoSekce.length() < 1)) break;  
	
	     if (jmenoSekce.charAt(0) != '$') return 2;  
	
	     String slovo=null;
	
	     // Headers that repeat the same name, such as two "$greeting" lines, add alternative
	     // modules to one section.
	     do
	     {
			// The header's own parameters give this module's weight, and its texts start at pos;
			// excluded modules are not recorded.
			int procenta = zjistitProcenta();
			if(procenta != 0)
			{
				sekceProcent[pocetModulu] = procenta;
				sekcePozice[pocetModulu] = pos;
				pocetModulu++;
			}
	
	         int poziceNoveSekce;
	         // Skips the module body up to the next header word, keeping the position where that
	         // word starts.
	         do
	         {
	           poziceNoveSekce = pos;
	           slovo = readWord();
	           if (slovo == null) break;
	           if ((slovo.length()>0) && (slovo.charAt(0) == '$')) break;  
	         } while (true);     
	         // Entry pocetModulu marks the section end. The next recorded module overwrites it, so
	         // after the loop it holds the position just before the next different header, or the
	         // end of the list.
	         sekcePozice[pocetModulu] = poziceNoveSekce;
	         sekceProcent[pocetModulu] = 100;
	     } while ((slovo != null) && (jmenoSekce.compareTo(slovo) == 0));
	
	     int celkemProcent = 0;
	     int neurceno = 0;
	     for (i = 0; i < pocetModulu; i++)
	     {
	         if (sekceProcent[i] > 0)
	            celkemProcent += sekceProcent[i];
	         else
	            neurceno++;
	     }
	
	     if (neurceno > 0)
	     {
	         // mam definovane nejake moduly s procenty a nejake bez
	         int podilProcent = (100 - celkemProcent) / neurceno;
	         if (podilProcent < 0) podilProcent = 0;
	
	         for (i = 0; i < pocetModulu; i++)
	         {
	             if (sekceProcent[i] == -1)
	                 sekceProcent[i] = podilProcent;
	         }
	     }
	
	     // Draws 0..100 and walks the weights. With 30, 35, 35 a draw of 50 passes the first (50 -
	     // 30 = 20) and lands in the second. When the weights sum below the draw, i reaches
	     // pocetModulu and the section adds nothing.
	     int vybrano = (rnd.nextInt() % 101);
	     if (vybrano < 0) vybrano = -vybrano;
	
	     for (i = 0; i < pocetModulu; i++)
	     {
	         if (vybrano <= sekceProcent[i]) break;
	         vybrano -= sekceProcent[i];
	     }
	
	     // Either the chosen module's first text or, if none was chosen, the section end.
	     pos = sekcePozice[i];
	
	     int pocetTextu = 0;
	
	     if (pocetModulu != i)
	     {
	         do
	         {
	            String tmpStr = readText();
	            // Status is taken before zjistitProcenta moves pos past this line's parameters.
	            byte status = getStatus();
	
				int procenta = zjistitProcenta();
				if(procenta != 0)
		        	tmpList[pocetTextu++] = tmpStr;
	
	            // At the end of an option group one of the texts collected for it is chosen
	            // uniformly; a group whose texts were all excluded adds nothing.
	            if (((status & KONEC_MOZNOSTI) > 0) && (pocetTextu > 0))
	            {
	               // nasel jsem konec modulu vyberu nahodne slovo
	                int x = (rnd.nextInt() % pocetTextu);
			
	                if (x < 0) x = -x;
			
	                // A space separates pieces unless the buffer is empty, or the piece is empty,
	                // begins with . , ! or ?, or ends with a space.
	                if ((tmpText.length() > 0) && 
	              	 (tmpList[x].length() > 0) &&
	              	 (tmpList[x].charAt(0) != '.') &&
				 (tmpList[x].charAt(0) != ',') &&
				 (tmpList[x].charAt(0) != '!') &&
				 (tmpList[x].charAt(0) != '?') &&
				 (tmpList[x].charAt(tmpList[x].length()-1) != ' ')) tmpText.append(" ");
			
	                tmpText.append(tmpList[x]);
	                pocetTextu = 0;
	            }
	
	            // Any '$' ends the section, including the same-name header of the next alternative
	            // module, so pos jumps to the section end.
	            if ((status & KONEC_SEKCE) != 0)
	            {
					pos = sekcePozice[pocetModulu];
					break;
	            }
	        } while (true);
	     }
	  }
	
	  // velke pismeno jen na zacatku vety
	  int l;
	  
	  if((l = tmpText.length()) > 0)
		  tmpText.setCharAt(0, Character.toUpperCase(tmpText.charAt(0)));
	  // After ". ", "! " or "? " the letter two places on is capitalized, so "ahoj. jak" becomes
	  // "Ahoj. Jak"; the bound l-2 keeps i+2 inside the buffer.
	  for (i = 0; i < l-2;i++)
	  {
	      char cc = tmpText.charAt(i);
	      if ((cc == '.') || (cc == '!') || (cc == '?'))
	      {
	          if (tmpText.charAt(i+1) == ' ')
	          {
	        	  i+=2;
	        	  tmpText.setCharAt(i,Character.toUpperCase(tmpText.charAt(i)));
	        	  i++;
	          }
	      }
	  }

	  // priradit chyby    
	  for (i = 0; i < MaximalneChyb; i++)
	  {
	      int poziceChyby = rnd.nextInt() % (tmpText.length()-1);
	      if (poziceChyby < 0) poziceChyby = -poziceChyby;
	
	      // Only letters strictly between 'a' and 'z' are changed, so one step up or down stays a
	      // lowercase letter.
	      if ((tmpText.charAt(poziceChyby) > 'a') &&
	          (tmpText.charAt(poziceChyby) < 'z'))
	      {
	          byte chr = (byte)tmpText.charAt(poziceChyby);
	
	          // nextInt() % 2 is -1, 0 or 1: -1 moves to the next letter, 0 to the previous one,
	          // and 1 leaves it unchanged.
	          int error = rnd.nextInt() % 2;
	
	          switch (error)
	          {
	              case -1:
	                  chr++;
	      				tmpText.setCharAt(poziceChyby, (char)chr);
					break;
	              case 0: 
	                  chr--;      
	      				tmpText.setCharAt(poziceChyby, (char)chr);
					break;
	          }
	      }
	
	  }
	
	  Text = tmpText.toString();
	  if (JenVelkaPismena) Text = Text.toUpperCase();
	
	  if (OdstranitMezery) Text = Utils.shrink(Text);
	
	  return 0;
	}
	
	public Message()
	{
		// rezervovat velikost pro zpravu max. 160 znamenek
		tmpText = new StringBuffer(160);
	}

	// StringBuffer pro tvorbu zpravy aby se moc nealokoval...
	private StringBuffer tmpText;
	
	/**
	 * Picks the column of the day tables: "cs" gives 0, "de" gives 2, and anything else gives
	 * English, 1.
	 */
	public void setLanguage(final String language)
	{
		if(language.startsWith("cs"))
			lng = 0;
		else if(language.startsWith("de"))
			lng = 2;
		else
			lng = 1;
	}
	
	/**
	 * Makes up to 10 attempts and returns the first result strictly shorter than MaximalneZnaku.
	 * Otherwise the last attempt is cut to MaximalneZnaku-3 characters plus "...", so a limit of
	 * 160 gives 157 + 3 = 160; with a limit below 3 the last attempt is returned uncut.
	 */
	public String create(String list)
	{
		// maximalni pocet opakovani je 10
		for(int i=0; i<10; i++)
		{
			createMessage(list);
			if(Text.length()<MaximalneZnaku) return Text;
		}
		if(MaximalneZnaku>=3)
			Text = Text.substring(0,MaximalneZnaku-3) + "...";
		return Text;
	}
}
