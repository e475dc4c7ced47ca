/*
 * Static helpers: lookups in lists loaded elsewhere, date-accuracy labels, string and set
 * emptiness checks, splitting anatomic codes by sex, password complexity scoring and a lower-bound
 * date check. Each lookup scans a raw List, casts each element, stops at the first match and
 * otherwise falls back to "" or a newly built object. As a result, getPhinCode and getStateCode
 * never return null. getName, getDisplayName and getStateName build on those two lookups. No state
 * is kept between calls.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.utils;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.PhinCode;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.StateCode;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.UserProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.validation.Errors;

public class CommonUtils {

  /*
   * UserName is returned based on userId
   * 
   * @param List groupList
   * 
   * @param Integer id
   * 
   * @return userName
   */
  public static String getUserName(List groupList, Integer id) {
    String ret = "";
    if ((id == null) || (groupList == null)) {
      return ret;
    }
    Iterator iter = groupList.iterator();
    while (iter.hasNext()) {
      UserProfile user = (UserProfile) iter.next();
      if (user.getS2UserId().intValue() == id.intValue()) {
        ret = user.getDisplayName();
        break;
      }
    }
    return ret;

  }

  /*
   * StateCode is returned based on state alpha code
   * 
   * @param List groupList
   * 
   * @param String stateAlphaCode
   * 
   * @return StateCode
   */
  public static StateCode getStateCode(List groupList, String stateAlphaCode) {
    StateCode retstateCode = new StateCode();
    if ((stateAlphaCode == null) || (groupList == null)) {
      return retstateCode;
    }
    Iterator iter = groupList.iterator();
    while (iter.hasNext()) {
      StateCode stateCode = (StateCode) iter.next();
      if (stateAlphaCode.equalsIgnoreCase(stateCode.getStateCode())) {
        retstateCode = stateCode;
        break;
      }
    }
    return retstateCode;
  }

  /*
   * StateName is returned based on state alpha code
   * 
   * @param List groupList
   * 
   * @param String code
   * 
   * @return StateName
   */
  public static String getStateName(List groupList, String code) {
    // This relies on getStateCode never returning null. On a miss it returns the name of an empty
    // StateCode.
    return getStateCode(groupList, code).getName();
  }

  /*
   * GET NAME FROM PHIN VALUE SET
   * 
   * @param List groupList
   * 
   * @param String code
   * 
   * @return String Name
   */
  public static String getName(List groupList, String code) {
    return getPhinCode(groupList, code).getName();
  }

  /*
   * GET DISPLAY NAME FROM PHIN VALUE SET
   * 
   * @param List groupList
   * 
   * @param String code
   * 
   * @return String DisplayName
   */
  public static String getDisplayName(List groupList, String code) {
    return getPhinCode(groupList, code).getDisplayName();
  }

  /*
   * GET PHIN OBJECT FROM PHIN VALUE SET
   * 
   * @param List groupList
   * 
   * @param String code
   * 
   * @return PhinCode
   */
  public static PhinCode getPhinCode(List groupList, String code) {
    PhinCode retPhinCode = new PhinCode();
    if ((code == null) || code.length() == 0 || (groupList == null)) {
      return retPhinCode;
    }
    Iterator iter = groupList.iterator();
    while (iter.hasNext()) {
      PhinCode phincode = (PhinCode) iter.next();
      if (phincode.getCode().equalsIgnoreCase(code)) {
        retPhinCode = phincode;
        break;
      }
    }

    return retPhinCode;
  }

  /**
   * Maps 1, 2 and 3 to labels; for example, 2 gives "(MM/YYYY)", and 0 or 4 give "".
   */
  public static String getDateAccuracy(Integer dateAccuracy) {
    if (dateAccuracy == null) {
      return "";
    }

    switch (dateAccuracy.intValue()) {
    case 1:
      return "(MM/DD/YYYY)";
    case 2:
      return "(MM/YYYY)";
    case 3:
      return "(YYYY)";
    default:
      return "";
    }
  }

  /**
   * parseInt throws NumberFormatException for input such as "x" or " 2", because it does no
   * trimming. Otherwise the mapping matches the Integer overload.
   */
  public static String getDateAccuracy(String dateAccuracy) {
    if ((dateAccuracy == null) || (dateAccuracy.length() == 0)) {
      return "";
    }
    int accuracy = Integer.parseInt(dateAccuracy);
    switch (accuracy) {
    case 1:
      return "(MM/DD/YYYY)";
    case 2:
      return "(MM/YYYY)";
    case 3:
      return "(YYYY)";
    default:
      return "";
    }
  }

  /**
   * Trimming makes a string of spaces count as empty.
   */
  public static boolean isNullOrEmpty(String str) {
    if ((str != null) && (str.trim().length() != 0)) {
      return false;
    }
    return true;
  }

  /**
   * {" "} counts as empty, but {"a", " "} does not. A set holding only null throws
   * NullPointerException at toString().
   */
  public static boolean isNullOrEmpty(Set<String> aSet) {
    if ((aSet == null) || aSet.isEmpty()) {
      return true;
    }
    if ((aSet.size() == 1) && isNullOrEmpty(aSet.iterator().next().toString())) {
      return true;
    }
    return false;
  }

  public static boolean isNumericString(String str) {
    if (str == null) {
      return false;
    }
    return str.matches("");

  }

  /**
   * The result is a new list, in input order, of every PhinCode whose code matches no
   * femaleAnatomicCode entry. anatomicCodes must not be null.
   */
  public static List getMaleAnatomicCodes(List anatomicCodes) {
    List maleCodes = new ArrayList();
    Iterator iter = anatomicCodes.iterator();
    while (iter.hasNext()) {
      PhinCode code = (PhinCode) iter.next();
      List femaleCodes = ApplicationConstants.femaleAnatomicCode;
      Iterator femaleIter = femaleCodes.iterator();

      boolean add = true;
      String femaleCode;
      while (femaleIter.hasNext()) {
        femaleCode = (String) femaleIter.next();
        if (code.getCode().equalsIgnoreCase(femaleCode)) {
          add = false;
          break;
        }
      }
      if (add) {
        maleCodes.add(code);
      }
    }
    return maleCodes;
  }

  /**
   * This mirrors getMaleAnatomicCodes using maleAnatomicCode. A code listed in neither constant
   * list appears in both results; one listed in both appears in neither.
   */
  public static List getFemaleAnatomicCodes(List anatomicCodes) {
    List femaleCodes = new ArrayList();
    Iterator iter = anatomicCodes.iterator();
    while (iter.hasNext()) {
      PhinCode code = (PhinCode) iter.next();
      List maleCodesList = ApplicationConstants.maleAnatomicCode;
      Iterator femaleIter = maleCodesList.iterator();

      boolean add = true;
      String femaleCode;
      while (femaleIter.hasNext()) {
        femaleCode = (String) femaleIter.next();
        if (code.getCode().equalsIgnoreCase(femaleCode)) {
          add = false;
          break;
        }
      }

      if (add) {
        femaleCodes.add(code);
      }
    }
    return femaleCodes;
  }

  /**
   * Passwords shorter than 8 characters fail before any pattern runs. Otherwise each of the four
   * patterns scores one point when it matches, and three points pass. For example, a 10-character
   * password that matches only two patterns scores 2 and fails.
   */
  public static boolean isStrongPassword(String password)
      throws RESyntaxException {

    if ((password == null) || (password.length() < 8)) {
      return false;
    }

    final int MIN_COMPLEX_COUNT = 3;
    final String[] regEx = { "", "", "[0-9]", "" };

    int c = 0;
    for (int i = 0; i < regEx.length; i++) {
      RE re = new RE(regEx[i]);
      if (re.match(password)) {
        c++;
      }
    }

    if (c >= MIN_COMPLEX_COUNT) {
      return true;
    } else {
      return false;
    }
  }

  public static boolean isDateBefore1890(Date dt) {

    if (dt == null) {
      return false;
    }
    // clear() zeroes the time fields, making the boundary midnight in the default time zone.
    // Without it, the current time of day would remain. A date exactly at that instant is not
    // before it, so it returns false.
    Calendar c1 = Calendar.getInstance();
    c1.clear();
    c1.set(1890, Calendar.JANUARY, 1);
    Date dateIn1890 = c1.getTime();

    return dt.before(dateIn1890);
  }

  public static void rejectIfBefore1890(Date dt, Errors errors, String field,
      String msgCode) {
    // A null date is never rejected. A rejection records a field error with msgCode and a default
    // message.
    if (isDateBefore1890(dt)) {
      errors.rejectValue(field, msgCode, "Date cannot be before 01/01/1890.");
    }
  }

  public static String quoteString(String intputStr) {

    return intputStr;

  }
}
