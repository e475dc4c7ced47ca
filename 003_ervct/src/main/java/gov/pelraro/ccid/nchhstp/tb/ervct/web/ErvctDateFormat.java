/*
 * A SimpleDateFormat whose parse also rejects any date whose year is 1753 or earlier, throwing
 * ParseException at position 0 so that callers handle it like unparseable text.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ErvctDateFormat extends SimpleDateFormat {
	
	static final long serialVersionUID = 1239787879;
	public ErvctDateFormat() {
		super();
	}

	public ErvctDateFormat(String dtformat) {
		super(dtformat);
	}
	public Date parse(String dateText) throws ParseException {
		Date result  = super.parse(dateText);
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(result);
		int year = cal.get(Calendar.YEAR);
		// Example: "12/31/1753" parses but is rejected here, while "01/01/1754" passes.
		if (year < 1754)
			throw new ParseException("SQL Server does not allow year before 1753.", 0);
		return result;
	}
}
