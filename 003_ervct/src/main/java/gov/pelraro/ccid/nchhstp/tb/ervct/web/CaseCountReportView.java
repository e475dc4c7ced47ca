/*
 * Fills a PDF form template, read from the view URL, with monthly counts of counted TB cases and
 * report details, then sends it encrypted and flattened as a download. renderMergedOutputModel
 * stamps into an in-memory buffer, lets mergePdfDocument fill the fields, closes the stamper and
 * only then writes the bytes, so Content-Length is known. mergePdfDocument also writes the month
 * tallies back into the model under case4month0 through case4month11.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.ApplicationConfig;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.TBCase;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.UserProfile;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.view.AbstractUrlBasedView;

public class CaseCountReportView extends AbstractUrlBasedView {

	private static final Logger log = Logger
			.getLogger(CaseCountReportView.class);

	/**
	 * Default constructor for web application view.
	 */
	public CaseCountReportView() {
		setContentType("application/pdf");
	}

	@SuppressWarnings("deprecation")
	public void renderMergedOutputModel(Map model, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		log.info("renderMergedOutputModel");

		// write into byte array first.
		PdfReader pdfReader = new PdfReader(getUrl());
		ByteArrayOutputStream baosPDF = new ByteArrayOutputStream();
		PdfStamper stamper = new PdfStamper(pdfReader, baosPDF);
		mergePdfDocument(model, stamper, request, response);
		// Closing the stamper finishes writing the PDF into the buffer; its size is only complete
		// after this.
		stamper.close();

		response.setContentType(getContentType());
		response.setContentLength(baosPDF.size());
		ServletOutputStream sos = response.getOutputStream();
		baosPDF.writeTo(sos);
		sos.flush();
	}

	/** Build a PDF document, given the current model */
	@SuppressWarnings("unchecked")
	public void mergePdfDocument(Map model, PdfStamper stamper,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		Integer cases = null;
		int totalCases = 0;
		// The model must contain the "CountAsTbCases" list, or the loop below fails on null.
		List countAsTbCases = (List) model.get("CountAsTbCases");
		TBCase tbCase = null;
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < countAsTbCases.size(); i++) {
			tbCase = (TBCase) countAsTbCases.get(i);
			// Cases without a counted date are skipped entirely, in the total and in every month.
			if (tbCase.getDateCounted() != null) {
				totalCases++;
				calendar.setTime(tbCase.getDateCounted());
				// Calendar.MONTH is 0-based: a case counted in March increments case4month2.
				int month = calendar.get(Calendar.MONTH);
				Integer case4month = (Integer) model.get("case4month"
						+ String.valueOf(month));
				// Any case4monthN value already in the model is added to, not replaced.
				if (case4month == null) {
					model.put("case4month" + String.valueOf(month),
							new Integer(1));
				} else {
					model.put("case4month" + String.valueOf(month),
							case4month + 1);
				}
			}
		}
		
		// With a null user password anyone can open the file, but the permissions allow printing
		// only.
		stamper.setEncryption(true, null, "ervct", PdfWriter.ALLOW_PRINTING);
		// Get the AcroForm fields
		AcroFields form = stamper.getAcroFields();
		// All twelve month fields are written, with "0" for months that have no cases.
		for (int i = 0; i < 12; i++) {
			cases = (Integer) model.get("case4month" + i);
			if (cases == null) {
				setField(form, "case4month" + i, "0");
				continue;
			}
			setField(form, "case4month" + i, cases.toString());
		}
		// applicationConfig comes from the servlet context, and the session must hold a
		// userProfile.
		ApplicationConfig applicationConfig = (ApplicationConfig) request
				.getSession().getServletContext()
				.getAttribute("applicationConfig");
		UserProfile user = (UserProfile) request.getSession().getAttribute(
				"userProfile");
		setField(form, "generatedBy", user.getDisplayName());
		// Formats today's date as MM/dd/yyyy, e.g. 03/07/2024, with this thread's own formatter.
		setField(form, "generatedDate", df.get().format(new Date()));
		// setField skips null, so the dateRange field stays as in the template when the model has
		// none.
		setField(form, "dateRange", model.get("dateRange"));
		setField(form, "state", applicationConfig.getFacility().getName());
		setField(form, "total", String.valueOf(totalCases));

		// Flattening turns the fields into fixed page content, so the result can't be edited as a
		// form.
		stamper.setFormFlattening(true);

		String pdfName = "CaseCountReport.pdf";
		// Set here, before render writes any body bytes, because headers have to go out before the
		// response is committed.
		response.setHeader("Content-disposition", "attachment;  filename="
				+ pdfName);
	}

	/**
	 * One instance a thread: renders through this view run at the same time, and SimpleDateFormat is not thread-safe.
	 */
	private ThreadLocal<DateFormat> df = ThreadLocal.withInitial(() -> new SimpleDateFormat("MM/dd/yyyy"));

	/**
	 * fill in a pdf form field, skipping null values.
	 * 
	 * @param form
	 * @param fieldName
	 * @param value
	 * @throws Exception
	 */
	private void setField(AcroFields form, String fieldName, Object value)
			throws Exception {
		if (value == null)
			return;
		form.setField(fieldName, String.valueOf(value));
	}

	protected void buildPdfDocument(Map model, Document document,
			PdfWriter writer, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
	}
}
