/*
 * Extends the Velocity DateTool to format a date by accuracy code. Null, empty or "1" use a full
 * pattern, while "2" and "3" zero-pad a year-month or year. Other codes and a null date give "".
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.utils;

public class DateTool extends org.apache.velocity.tools.generic.DateTool {

  public String fmt(String accuracy, Object aDate) {
    if (aDate == null) {
      return "";
    }

    if ((accuracy == null) || "".equals(accuracy) || "1".equals(accuracy)) {
      return super.format("", aDate);
    } else if ("2".equals(accuracy)) {
      // The six digits of yyyyMM plus "00" give eight characters with a zero day. "3" likewise
      // gives four year digits plus "0000".
      return new StringBuilder(String.valueOf(super.format("yyyyMM", aDate))).append("00").toString();
    } else if ("3".equals(accuracy)) {
      return new StringBuilder(String.valueOf(super.format("yyyy", aDate))).append("0000").toString();
    }

    return "";
  }

}
