package de.garvovio.validation;

import java.util.regex.Pattern;

/**
 * Regular expressions for different locations/cases.
 * 
 * <p>
 * Note: getPattern() is not thread-safe!
 * </p>
 */
public enum RegularExpressions {
  
  // Punctuation Escapes
  // \.+*?^$()[]{}|<>

  /**
   * Upper case characters and digits<br>
   */
  UPPER_CASE_CHARACHTERS_AND_DIGITS("[A-Z0-9]*"),
  
  /**
   * Alphanumeric<br>
   */
  ALPHANUMERIC("[A-Za-z0-9]*"),
  
  /**
   * Java name of a package
   *   
   */
  JAVA_PACKAGE("([A-Za-z]{1}[^.;]*\\.)*[A-Za-z]{1}[^.;]*"),
  
  /**
   * CFONB file format<br>
   */
  CFONB_FILE("[A-Z0-9\\]\\[ \\.\\-/\\*()]*"),
  
  /**
   * Allows Alpha accents character<br>
   */
  CFONB_GUI("[A-Za-z0-9ÁáÀàÂâÄäÆæÇçÉéÈèÊêËëÍíÌìÎîÏïÓóÒòÔôÖöŒœÚúÙùÛûÜüŸÿ\\]\\[ \\.\\-/\\*()]*"),
  
  /**
   * Just like {@link #CFONB_GUI} but allows the use of '$+' to define various replacement strings.
   * 
   */
  CFONB_GUI_WITH_PLACEHOLDER("[A-Za-z0-9ÁáÀàÂâÄäÆæÇçÉéÈèÊêËëÍíÌìÎîÏïÓóÒòÔôÖöŒœÚúÙùÛûÜüŸÿ\\]\\[ \\.\\-/\\*()$+]*"),
  
  /**
   * DTAUS<br>
   */
  DTAUS("[A-Z0-9ÄÖÜüß \\.,&\\-/\\+\\*$%]*"),
  
  /**
   * Allows German accent character<br>
   */
  DTAUS_GUI("[A-Za-z0-9ÄäÖöÜüß \\.,&\\-/\\+\\*$%]*"),
  
  /**
   * Just like {@link #DTAUS_GUI} but allows the use of '$(' to define various replacement strings.
   * 
   */
  DTAUS_GUI_WITH_PLACEHOLDER("[A-Za-z0-9ÄäÖöÜüß \\.,&\\-/\\+\\*$%)(]*"),
  
  /**
   * DTAZV<br>
   * <p>
   * Allows German characters.
   */
  DTAZV_GUI("[A-Za-z0-9ÄäÖöÜüß \\.,&\\-/\\+\\*$%]*"),

  /**
   * SEPA<br>
   */
  SEPA("[A-Za-z0-9 \\.,\\-/\\+)(?:']*"),
  
  /**
   * Allows German accent character and more<br> 
   */
  SEPA_GUI("[A-Za-z0-9ßÁáÀàÂâÄäÆæÇçÉéÈèÊêËëÍíÌìÎîÏïÓóÒòÔôÖöŒœÚúÙùÛûÜüŸÿøæØå_ \\.,\\-/\\+)(?&*$%:']*"),
  
  /**
   * SEPA foreign.</p> 
   * <p>
   * Just like {@link #SEPA_GUI} but allows more signs (@, <, >).
   * </p>
   * 
   */  
  SEPA_FOREIGN_GUI("[A-Za-z0-9ßÁáÀàÂâÄäÆæÇçÉéÈèÊêËëÍíÌìÎîÏïÓóÒòÔôÖöŒœÚúÙùÛûÜüŸÿøæØå_ \\.,\\-/\\+)(?&:'<>@]*"),
  
  /**
   * SEPA foreign.</p> 
   * <p>
   * Just like {@link #SEPA_FOREIGN_GUI} but allows the use of '$' to define various replacement strings.
   * </p>
   * 
   */  
  SEPA_FOREIGN_GUI_WITH_PLACEHOLDER("[A-Za-z0-9ßÁáÀàÂâÄäÆæÇçÉéÈèÊêËëÍíÌìÎîÏïÓóÒòÔôÖöŒœÚúÙùÛûÜüŸÿøæØå_ \\.,\\-/\\+)(?&:'<>@$]*"),
  
  /**
   * SEPA Creditor ID<br>
   * <p>
   * The most common entries show the RegEx for German, Austria, etc.<br>
   * <b>Note:</b> Credentials in other countries may look differently.
   * </p>
   */
  SEPA_CREDITOR_ID( 	  "DE\\d{2}[A-Za-z0-9]{3}0\\d{10}" +
                    "|AT\\d{2}[A-Za-z0-9]{3}0\\d{10}" +
                    "|CH\\d{2}[A-Za-z0-9]{3}\\d{11}" +
                    "|BE\\d{2}[A-Za-z0-9]{3}\\d{10}" +
                    "|BE\\d{2}[A-Za-z0-9]{3}\\d{3}D\\d{9}" +
                    "|(?!DE)(?!AT)(?!CH)(?!BE)([A-Z]{2})[0-9]{2}([A-Za-z0-9]|[\\+\\?/\\-:\\(\\)\\.,']){4,31}"),
  
  /**
   * Legal Entity Identifier (LEI)<br>
   * <p>
   * See ISO17442.
   * </p>
   */
  SEPA_LEI("[A-Z0-9]{18,18}[0-9]{2,2}"),
  
  /**
   * SEPA restricted identification
   * 
   */
  SEPA_RESTRICTED_IDENTIFICATION_1(  "([A-Za-z0-9]|[\\+\\?/\\-:\\(\\)\\.,' ]){1,35}"),

  /**
   * SEPA restricted identification
   * 
   * @deprecated {@link RegularExpressions#SEPA_RESTRICTED_IDENTIFICATION_1}
   *
   */
  @Deprecated
  SEPA_RESTRICTED_IDENTIFICATION_2(  "([A-Za-z0-9]|[\\+\\?/\\-:\\(\\)\\.,' ]){1,35}"),

  /**
   * SEPA restricted identification
   * 
   */
  SEPA_RESTRICTED_IDENTIFICATION_1_WITHOUT_SPACE(  "([A-Za-z0-9]|[\\+\\?/\\-:\\(\\)\\.,']){1,35}"),

  /**
   * SWIFT<br>
   */
  SWIFT("[A-Za-z0-9 \\.,\\-/\\+)(?:']*"),
  
  /**
   * Digits<br>
   */  
  DIGITS("[0-9]*"),
  
  /**
   * Numeric (digits, ".",",","-")<br>
   */
  NUMERIC("[0-9\\.,-]*"),
  
  /**
   * Only positive numeric (digits, "." or ",")<br> 
   */
  POSITIVE_NUMERIC("[0-9\\.,]*"),

  /**
   * Date, allows digits, dot, comma and slash.
   */
  DATE("[0-9\\.,/]*"),

  /**
   * Email<br>
   */
  EMAIL("[A-Za-z0-9._%+-]+@(?:[A-Za-z0-9-]+\\.)+[A-Za-z]+"),
  
  /**
   * EUR<br>
   */
  EUR("EUR"),
  
  /**
   * Phone numbers
   */
  PHONE("^[0-9,+,(), ,#,'\\-',*,/,]{1,}(,[0-9,-, ,]+){0,}$"),
  
  /**
   * ALPHA
   */
  ALPHA("([A-Za-z])*"),
  
  /**
   * Any input (can be matched against single-line input) 
   */
  ALL(".*"),
  
  /**
   * Any input (can be matched against multi-line input)
   */
  ALL_CR_LF("(?s).*"),
  
  /**
   * BIC<br>
   */
  BIC("[A-Z]{6,6}[A-Z2-9][A-NP-Z0-9]([A-Z0-9]{3,3}){0,1}"),

  /**
   * Country code (two upper case letters)
   */
  COUNTRY_CODE("[A-Z]{2,2}"),
  
  
  /**  
   * CreditorReferenceInformation RF Creditor Reference (ISO 11649).
   */
  CREDITOR_REFERENCE_ISO11649("RF\\d{2}\\p{Alnum}{0,21}"),
  
  /**
   * German bank code<br>
   * The expression can be overridden by a system property of the same qualified name.
   */
  GERMAN_BANK_CODE(System.getProperty("de.garvovio.validation.RegularExpressions.GERMAN_BANK_CODE", "[1-8]{1}[0-9]{7}")),
 
  /**
   * French bank code<br>
   */
  FRENCH_BANK_CODE("[0-9]{5}"),

  /**
   * IBAN
   */
  IBAN("AD\\d{2}\\d{4}\\d{4}\\p{Alnum}{12}"
      + "|AE\\d{2}\\d{3}\\d{16}"
      + "|AL\\d{2}\\d{8}\\p{Alnum}{16}"
      + "|AT\\d{2}\\d{5}\\d{11}"
      + "|AZ\\d{2}[A-Z]{4}\\p{Alnum}{20}"
      + "|BA\\d{2}\\d{3}\\d{3}\\d{8}\\d{2}"
      + "|BE\\d{2}\\d{3}\\d{7}\\d{2}"
      + "|BG\\d{2}[A-Z]{4}\\d{4}\\d{2}\\p{Alnum}{8}"
      + "|BH\\d{2}[A-Z]{4}\\p{Alnum}{14}"
      + "|BI\\d{2}\\d{5}\\d{5}\\d{11}\\d{2}"
      + "|BR\\d{2}\\d{8}\\d{5}\\d{10}[A-Z]{1}\\p{Alnum}{1}"
      + "|BY\\d{2}\\p{Alnum}{4}\\d{4}\\p{Alnum}{16}"
      + "|CH\\d{2}\\d{5}\\p{Alnum}{12}"
      + "|CR\\d{2}\\d{4}\\d{14}"
      + "|CY\\d{2}\\d{3}\\d{5}\\p{Alnum}{16}"
      + "|CZ\\d{2}\\d{4}\\d{6}\\d{10}"
      + "|DE\\d{2}\\d{8}\\d{10}"
      + "|DJ\\d{2}\\d{5}\\d{5}\\d{11}\\d{2}"
      + "|DK\\d{2}\\d{4}\\d{9}\\d{1}"
      + "|DO\\d{2}\\p{Alnum}{4}\\d{20}"
      + "|EE\\d{2}\\d{2}\\d{2}\\d{11}\\d{1}"
      + "|EG\\d{2}\\d{4}\\d{4}\\d{17}"
      + "|ES\\d{2}\\d{4}\\d{4}\\d{1}\\d{1}\\d{10}"
      + "|FI\\d{2}\\d{3}\\d{11}"
      + "|FK\\d{2}[A-Z]{2}\\d{12}"
      + "|FO\\d{2}\\d{4}\\d{9}\\d{1}"
      + "|FR\\d{2}\\d{5}\\d{5}\\p{Alnum}{11}\\d{2}"
      + "|GB\\d{2}[A-Z]{4}\\d{6}\\d{8}"
      + "|GE\\d{2}[A-Z]{2}\\d{16}"
      + "|GI\\d{2}[A-Z]{4}\\p{Alnum}{15}"
      + "|GL\\d{2}\\d{4}\\d{9}\\d{1}"
      + "|GR\\d{2}\\d{3}\\d{4}\\p{Alnum}{16}"
      + "|GT\\d{2}\\p{Alnum}{4}\\p{Alnum}{20}"
      + "|HN\\d{2}[A-Z]{4}\\d{20}"
      + "|HR\\d{2}\\d{7}\\d{10}"
      + "|HU\\d{2}\\d{3}\\d{4}\\d{1}\\d{15}\\d{1}"
      + "|IE\\d{2}[A-Z]{4}\\d{6}\\d{8}"
      + "|IL\\d{2}\\d{3}\\d{3}\\d{13}"
      + "|IQ\\d{2}[A-Z]{4}\\d{3}\\d{12}"
      + "|IS\\d{2}\\d{4}\\d{2}\\d{6}\\d{10}"
      + "|IT\\d{2}[A-Z]{1}\\d{5}\\d{5}\\p{Alnum}{12}"
      + "|JO\\d{2}[A-Z]{4}\\d{4}\\p{Alnum}{18}"
      + "|KW\\d{2}[A-Z]{4}\\p{Alnum}{22}"
      + "|KZ\\d{2}\\d{3}\\p{Alnum}{13}"
      + "|LB\\d{2}\\d{4}\\p{Alnum}{20}"
      + "|LC\\d{2}[A-Z]{4}\\p{Alnum}{24}"
      + "|LI\\d{2}\\d{5}\\p{Alnum}{12}"
      + "|LT\\d{2}\\d{5}\\d{11}"
      + "|LU\\d{2}\\d{3}\\p{Alnum}{13}"
      + "|LV\\d{2}[A-Z]{4}\\p{Alnum}{13}"
      + "|LY\\d{2}\\d{3}\\d{3}\\d{15}"
      + "|MC\\d{2}\\d{5}\\d{5}\\p{Alnum}{11}\\d{2}"
      + "|MD\\d{2}\\p{Alnum}{2}\\p{Alnum}{18}"
      + "|ME\\d{2}\\d{3}\\d{13}\\d{2}"
      + "|MK\\d{2}\\d{3}\\p{Alnum}{10}\\d{2}"
      + "|MN\\d{2}\\d{4}\\d{12}"
      + "|MR\\d{2}\\d{5}\\d{5}\\d{11}\\d{2}"
      + "|MT\\d{2}[A-Z]{4}\\d{5}\\p{Alnum}{18}"
      + "|MU\\d{2}[A-Z]{4}\\d{2}\\d{2}\\d{12}\\d{3}[A-Z]{3}"
      + "|NI\\d{2}[A-Z]{4}\\d{20}"
      + "|NL\\d{2}[A-Z]{4}\\d{10}"
      + "|NO\\d{2}\\d{4}\\d{6}\\d{1}"
      + "|OM\\d{2}\\d{3}\\p{Alnum}{16}"
      + "|PK\\d{2}[A-Z]{4}\\p{Alnum}{16}"
      + "|PL\\d{2}\\d{8}\\d{16}"
      + "|PS\\d{2}[A-Z]{4}\\p{Alnum}{21}"
      + "|PT\\d{2}\\d{4}\\d{4}\\d{11}\\d{2}"
      + "|QA\\d{2}[A-Z]{4}\\p{Alnum}{21}"
      + "|RO\\d{2}[A-Z]{4}\\p{Alnum}{16}"
      + "|RS\\d{2}\\d{3}\\d{13}\\d{2}"
      + "|RU\\d{2}\\d{9}\\d{5}\\p{Alnum}{15}"
      + "|SA\\d{2}\\d{2}\\p{Alnum}{18}"
      + "|SC\\d{2}[A-Z]{4}\\d{2}\\d{2}\\d{16}[A-Z]{3}"
      + "|SD\\d{2}\\d{2}\\d{12}"
      + "|SE\\d{2}\\d{3}\\d{16}\\d{1}"
      + "|SI\\d{2}\\d{5}\\d{8}\\d{2}"
      + "|SK\\d{2}\\d{4}\\d{6}\\d{10}"
      + "|SM\\d{2}[A-Z]{1}\\d{5}\\d{5}\\p{Alnum}{12}"
      + "|SO\\d{2}\\d{4}\\d{3}\\d{12}"
      + "|ST\\d{2}\\d{4}\\d{4}\\d{11}\\d{2}"
      + "|SV\\d{2}[A-Z]{4}\\d{20}"
      + "|TL\\d{2}\\d{3}\\d{14}\\d{2}"
      + "|TN\\d{2}\\d{2}\\d{3}\\d{13}\\d{2}"
      + "|TR\\d{2}\\d{5}\\d{1}\\p{Alnum}{16}"
      + "|UA\\d{2}\\d{6}\\p{Alnum}{19}"
      + "|VA\\d{2}\\d{3}\\d{15}"
      + "|VG\\d{2}[A-Z]{4}\\d{16}"
      + "|XK\\d{2}\\d{4}\\d{10}\\d{2}"
      + "|YE\\d{2}[A-Z]{4}\\d{4}\\p{Alnum}{18}"
      ),
  
  /**
   * Experimental IBAN entries.
   */
  EXPERIMENTAL_IBAN("AO\\d{2}\\p{Alnum}{21}"
      + "|BF\\d{2}\\p{Alnum}{2}\\d{3}\\d{19}"
      + "|BJ\\d{2}\\p{Alnum}{24}"
      + "|CF\\d{2}\\p{Alnum}{23}"
      + "|CG\\d{2}\\p{Alnum}{23}"
      + "|CI\\d{2}\\p{Alnum}{2}\\d{3}\\d{19}"
      + "|CM\\d{2}\\d{10}\\d{13}"
      + "|CV\\d{2}\\p{Alnum}{21}"
      + "|DZ\\d{2}\\p{Alnum}{2}\\d{3}\\d{17}"
      + "|GA\\d{2}\\p{Alnum}{23}"
      + "|GQ\\d{2}\\p{Alnum}{23}"
      + "|GW\\d{2}\\p{Alnum}{21}"
      + "|IR\\d{2}\\p{Alnum}{22}"
      + "|KM\\d{2}\\p{Alnum}{23}"
      + "|MA\\d{2}\\p{Alnum}{24}"
      + "|MG\\d{2}\\d{10}\\d{13}"
      + "|ML\\d{2}\\p{Alnum}{24}"
      + "|MZ\\d{2}\\p{Alnum}{21}"
      + "|NE\\d{2}\\p{Alnum}{24}"
      + "|SN\\d{2}\\p{Alnum}{2}\\d{3}\\d{19}"
      + "|TD\\d{2}\\p{Alnum}{23}"
      + "|TG\\d{2}\\p{Alnum}{24}"),

  /**
   * IBAN or experimental IBAN entries.
   */
  IBAN_OR_EXPERIMENTAL_IBAN(IBAN.regexp + "|" + EXPERIMENTAL_IBAN.regexp),

  /**
   * German account number<br>
   */
  GERMAN_ACCOUNT_NUMBER("[0-9]{1,10}"),
  
  /**
   * Specifies the accepted values for cron job year (1970 - 2099) or '*'<br>
   */
  YEAR( "(\\*)|" + getRegExp(1970, 2099)),
  
  /**
   * Specifies the accepted values for cron job month (1 - 12) or '*'<br>
   */
  MONTH("(\\*)|" + getRegExp(1, 12)),
  
  /**
   * Specifies the accepted values for cron job hour (0 - 23) or '*'<br>
   */
  HOUR("(\\*)|" + getRegExp(0, 23)),
  
  /**
   * Specifies the accepted values for cron job minute (0 - 59) or '*'<br>
   */
  MINUTE("(\\*)|" + getRegExp(0, 59)),
  
  /**
   * Specifies the accepted values for cron job day of month (1 - 31), '*' or '?'<br>
   */
  DAY_OF_MONTH("(\\*)|(\\?)|" + getRegExp(1, 31)),
  
  /**
   * HEX characters (A-F and 0-9)<br>
   */
  HEX_CHAR("[A-F0-9]"),
  
  /**
   * HEX string (a-f, A-F and 0-9)<br>
   */
  HEX_STRING("[a-fA-F0-9]*"),
  

  /**
   * Specifies the accepted values for host identifiers. The allowed characters are a-z, A-Z, 0-9 and '-'.<br>
   */
  HOST_ID( "[A-Za-z0-9\\-]*"),

  /**
   * Empty Regular Expression, since unchecked values are not checked.<br>
   */
  UNCHECKED(""),
  
  /**
   * Defines the accepted characters for an EBICS partner id ([A-Za-z], [0-9], comma and equality sign).
   */
  EBICS_V24_PARTNER_ID( "[a-zA-Z0-9" + "," + "=]{1,35}"),

  /**
   * Defines the accepted characters for an EBICS host id (everything except blanks).
   */
  EBICS_V24_HOST_ID( "\\S{1,35}"),

  /**
   * Defines the accepted characters for an EBICS user id ([A-Za-z], [0-9], comma and equality sign).<br>
   */
  EBICS_V24_USER_ID( "[a-zA-Z0-9" + "," + "=]{1,35}"),
  
  /**
   * Regular expression to identify values that require substitution (These have the format $(variable))<br>
   */
  SUBSITUTION_PATTERN("(?s)(((?!\\$\\().)|(\\$\\(((?!\\$\\().)*\\)))*"),
  
  /**
   * Order number pattern<br>
   */
  ORDER_NUMBER("[A-Z][A-Z0-9]{3}"),
  
  /**
   * Order type pattern<br>
   */
  ORDER_TYPE("[A-Z0-9]{3}"),

  /**
   * French file type<br>
   */
  FRENCH_FILE_TYPE("[a-z0-9]+(\\.[a-z0-9]+)*"),

  /**
   * Austria bank code<br>
   */
  AUSTRIA_BANK_CODE("[0-9]{5}"),

  /**
   * Austria account number<br>
   */
  AUSTRIA_ACCOUNT_NUMBER("[0-9]{1,11}"),

  /**
   * Austria tax number<br>
   */
  AUSTRIA_TAX_NUMBER("([0-9]|[/|\\-| ]){1,35}"),

  /**
   * Czech bank code<br>
   */
  CZ_BANK_CODE("[0-9]{4}"),
  /**
   * Czech account number<br>
   */
  CZ_ACCOUNT_NUMBER("[0-9]{1,16}"),

  /**
   * Slovakia bank code<br>
   */
  SK_BANK_CODE("[0-9]{4}"),
  /**
   * Slovakia account number<br>
   */
  SK_ACCOUNT_NUMBER("[0-9]{1,16}"),

  /**
   * Hungary bank code<br>
   */
  HUNGARY_BANK_CODE("[0-9]{1,8}"),
  /**
   * Hungary account number<br>
   */
  HUNGARY_ACCOUNT_NUMBER("[0-9]{1,16}"),

  /**
   * Bosnia bank code<br>
   */
  BA_BANK_CODE("[0-9]{6}"),
  /**
   * Bosnia account number<br>
   */
  BA_ACCOUNT_NUMBER("[0-9]{1,10}"),

  /**
   * Montenegro bank code<br>
   */
  ME_BANK_CODE("[0-9]{3}"),
  /**
   * Montenegro account number<br>
   */
  ME_ACCOUNT_NUMBER("[0-9]{1,15}"),

  /**
   * Serbia bank code<br>
   */
  RS_BANK_CODE("[0-9]{3}"),
  /**
   * Serbia account number<br>
   */
  RS_ACCOUNT_NUMBER("[0-9]{1,15}"),

  /**
   * Polish bank code<br>
   */
  PL_BANK_CODE("[0-9]{1,8}"),
  /**
   * Polish account number<br>
   */
  PL_ACCOUNT_NUMBER("[0-9]{1,16}"),

  /**
   * ISO 20022 - Camt.53 - Bank Transaction Code <br>
   * form 1:  [0-9]{3}<br>
   * form 2:  [A-Z0-9]{4}\+[0-9]{3}(\+.{0,10}([\+]{1}.{0,15}){0,1}){0,1}
   */
  CAMT53_BKTXCD("([0-9]{3}|[A-Z0-9]{4}\\+[0-9]{3}(\\+.{0,10}([\\+]{1}.{0,15}){0,1}){0,1})"),

 
  /**
   * Any bank code. That is not considering potential country specific checks.<br>
   */
  ANY_BANK_CODE("[a-zA-Z0-9]{1,35}"),

  /**
   * Australian bank code<br>
   */
  AUBSB_BANK_CODE("[0-9]{6,6}"),
  /**
   * Austrian bank code<br>
   */
  ATBLZ_BANK_CODE("[0-9]{5,5}"),
  /**
   * Canada-CPA bank code<br>
   */
  CACPA_BANK_CODE("[0-9]{9,9}"),
  /**
   * Swiss-BCC bank code<br>
   */
  CHBCC_BANK_CODE("[0-9]{3,5}"),
  /**
   * Swiss national identification number<br>
   */
  CHSIC_BANK_CODE("[0-9]{6,6}"),
  /**
   * China national bank identification (CNAPS)<br>
   */
  CNAPS_BANK_CODE("[0-9]{12,12}"),
  /**
   * China national bank identification (CIPS)<br>
   */
  CNCIP_BANK_CODE("[a-zA-Z0-9]{11}"),
  /**
   * Spain national bank identification<br>
   */
  ESNCC_BANK_CODE("[0-9]{8,9}"),
  /**
   * GB sort code<br>
   */
  GBDSC_BANK_CODE("[0-9]{6,6}"),
  /**
   * Greek bank identifier code<br>
   */
  GRBIC_BANK_CODE("[0-9]{7,7}"),
  /**
   * Hong Kong national bank identification<br>
   */
  HKNCC_BANK_CODE("[0-9]{3,3}"),
  /**
   * Irish national bank identification<br>
   */
  IENCC_BANK_CODE("[0-9]{6,6}"),
  /**
   * Indian financial system code bank identification<br>
   */
  INFSC_BANK_CODE("[a-zA-Z0-9]{11,11}"),
  /**
   * Italian bank identification<br>
   */
  ITNCC_BANK_CODE("[0-9]{10,10}"),
  /**
   * Japanese zengin bank code (4 digits for bank and 3 for branch)<br>
   */
  JPZGN_BANK_CODE("[0-9]{7,7}"),
  /**
   * South Korea bank code<br>
   */
  KRBOK_BANK_CODE("[0-9]{4,4}"),
  /**
   * Mozambique National bank code<br>
   */
  MZBMO_BANK_CODE("[a-zA-Z0-9]{1,15}"),
  /**
   * New Zealand bank identification<br>
   */
  NZNCC_BANK_CODE("[0-9]{6,6}"),
  /**
   * New Zealand branch code (Reserve Bank)<br>
   */
  NZRSA_BANK_CODE("[0-9A-Z]{8,15}"),
  /**
   * Polish national bank identification<br>
   */
  PLKNR_BANK_CODE("[0-9]{8,8}"),
  /**
   * Portugal national bank identification<br>
   */
  PTNCC_BANK_CODE("[0-9]{8,8}"),
  /**
   * Russia national bank identification, alternativ schema could be [0-9]{10}
   */
  RUCBC_BANK_CODE("[0-9]{9,9}"),
  /**
   * Swedish bank clearing code (BA-account number)
   */
  SESBA_BANK_CODE("[0-9]{4,4}"),
  /**
   * Singapore identification, storage (4digits) + punch card bank number (3-4 digits)
   */
  SGIBG_BANK_CODE("[0-9]{3,4}|[0-9]{7,7}"),
  /**
   * Thailand bank code<br>
   */
  THCBC_BANK_CODE("[0-9]{3,3}"),
  /**
   * Taiwan financial institution code (if issued)<br>
   * <b>Note:</b> Since the number consists of a bank
   * and region 7 digits were chosen.
   */
  TWNCC_BANK_CODE("[0-9]{7,7}"),
  /**
   * American bank code<br>
   */
  USABA_BANK_CODE("[0-9]{9,9}"),
  /**
   * American participant identification (PID)<br>
   */
  USPID_BANK_CODE("[0-9]{4,4}"),
  /**
   * South African national bank identification<br>
   */
  ZANCC_BANK_CODE("[0-9]{6,6}"),


  /**
   * Swiss reference number<br>
   * Description: Single unique number which refers to a transaction. Additionally the identification number serves as an indicator for automated reference number check.
   * The reference number is issued by the beneficiary, i.e. the invoice issuer.<br>
   * XX (checksum) + 20 digits letter account number (PID) + 4 digits identification ID (IID) + 1 digit verification number
   */
  SWISS_REFERENCE_NUMBER("[0-9]{27}"),

  /**
   * Swiss ESR number<br>
   * Description: Identifier for the transaction
   */
  SWISS_ESR_NUMBER("01[0-9]{6}|03[0-9]{7}"),

  /**
   * Swiss postal account number<br>
   */
  SWISS_POST_ACCOUNT_NUMBER("[0-9]{9}"),

  /**
   * Swiss identification (customer) ID<br>
   * Description: Identifier for bank clearing identification within IBAN (as account bank code)
   */
  SWISS_IID("[1-9]{1}[0-9]{4}"),

  /**
   * Values starting with a character that may trigger formula injection in CSV files.
   */
  INJECTION_CSV("(?s)^[\r\t@+=-].*"),
  
  /**
   * Numbers (optionally signed) or decimals.
   */
  NUMBER_OR_DECIMALS("[+-]?([0-9]+[\\.,]?[0-9]*|\\.[0-9]+)"),
  /**
   * INVALID_FILE_NAME_CHARS<br>
   */
  INVALID_FILE_NAME_CHARS(".*[\\\\/:*?\"<>|].*"),
  /**
   * FORBIDDEN_FILE_NAME_CHARS<br>
   */
  FORBIDDEN_FILE_NAME_CHARS("[\\\\/:*?\"<>|]"),
  
  /**
   * Service pattern SCS syntax<br>
   */
  BTF_SERVICE_PATTERN( "(?<serviceName>\\p{Alnum}{3})(:(?<scope>\\p{Alnum}{2,3})?(:(?<option>\\p{Alnum}{3,10}))?)?_(?<msgName>[\\p{Alnum}.]{1,10})(:(?<variant>\\d{3})?(:(?<version>\\d{2})?(:(?<format>\\p{Alnum}{1,4}))?))?(_(?<container>\\p{Alpha}{3}))?");
  
  /**
   * Generates a comma or dash separated regular expression that will match the given number range.
   * 
   * @param from   a number of the range (included)
   * @param to     a number of the range (included)
   * @return the regular expression for the range
   */
  private static String getRegExp(int from, int to) {
    // Runs while the enum constants are still being created, so it must not read static fields of
    // this enum. Collects "(from)|(from+1)|...|(to)". Each value is written in Integer's decimal
    // form, so no leading zeros are produced and "05" is not a valid MINUTE.
    final StringBuilder builder = new StringBuilder();

    // Both ends are inclusive. With from > to the loop never runs, and the result accepts only
    // strings made of "," and "-", including "".
    for (int i = from; i <= to; i++) {
      // Each value gets its own group. Shorter values come first, e.g. (1) before (12), yet "12"
      // still matches: matches() forces a full match, so the engine backtracks into the later
      // alternative.
      builder.append("(");
      builder.append(i);
      builder.append(")");
      // No "|" after the last value. A trailing bar would add an empty alternative and accept ""
      // and "1," as valid lists.
      if (i < to) {
        builder.append("|");
      }
    }

    // Joins a first value with any number of ",value" or "-value" tails, so lists and dash ranges
    // can be mixed. Example: getRegExp(1, 3) gives ((1)|(2)|(3))(((,)|(-))((1)|(2)|(3)))*. That
    // matches "1", "1,3" and "1-3,2" but not "", "1," or "01". Each value is checked on its own,
    // so "3-1" matches as well. The builder is embedded twice, so YEAR (1970 to 2099, 130 values)
    // carries its alternation twice. The caller's "(\\*)|" prefix is a top-level alternative, so
    // "*" is accepted only alone, never inside a list.
    return "(" + builder + ")" + "(((,)" + "|(-))(" + builder + "))*";
  }

  /**
   * The expression exactly as passed to the constructor. IBAN_OR_EXPERIMENTAL_IBAN reads
   * IBAN.regexp and EXPERIMENTAL_IBAN.regexp while the constants are being built, so both must
   * stay declared above it; a forward reference there does not compile. The system property for
   * GERMAN_BANK_CODE is read once, when the enum class is initialized. Setting it later has no
   * effect.
   */
  private final String regexp;
  
  /**
   * Compiled from regexp on first use, then kept for the life of the constant. Each enum constant
   * exists once, so every caller shares this field.
   */
  private Pattern    pattern;

  /**
   * Only stores the string and compiles nothing, so an invalid expression does not stop the enum
   * from loading.
   */
  private RegularExpressions(final String regularExpression) {
    this.regexp = regularExpression;
  }

  /**
   * Returns the uncompiled text. For the cron constants this is the full generated alternation,
   * not a short range form.
   */
  @Deprecated
  public String getRegExp() {
    return this.regexp;
  }
  
  /**
   * Checks whether regular expression matches. Never use it in business logic
   * as it is not thread safe!
   * 
   * @return true if whole sequence of characters matches this matcher's pattern, otherwise false
   * @see java.util.regex.Matcher#matches()
   */
  public boolean matches(String s) {
	  // null is matched as "". Constants that accept empty input, such as DIGITS, ALL and
	  // UNCHECKED, therefore return true for null, while EMAIL, IBAN and the {1,35} identifiers
	  // return false. Matching covers the whole input. That is why INVALID_FILE_NAME_CHARS wraps
	  // its class in .*, and why FORBIDDEN_FILE_NAME_CHARS and HEX_CHAR accept only a single
	  // character. UNCHECKED matches nothing but the empty string. Without (?s), "." stops at line
	  // terminators, so ALL.matches("a\nb") is false while ALL_CR_LF and INJECTION_CSV span lines.
	  return getPattern().matcher(s==null ? "" : s).matches();
  }

  /**
   * Compiles the pattern. Never use it in business logic as it is not thread safe!
   * 
   * @return a thread 'unsafe' pattern
   */
  public Pattern getPattern() {
	// Compiles only on first use, so large expressions such as IBAN or YEAR cost nothing until
	// needed. The check and the assignment are not synchronized, so concurrent first calls may
	// each compile. If compile throws PatternSyntaxException, which can happen for a
	// GERMAN_BANK_CODE expression taken from the system property, the field stays null and every
	// later call throws again.
	if (pattern == null) {		
	  pattern = Pattern.compile(this.regexp);
	}
	
    return pattern;
  }
}
