/*
 * Form controller for the application-wide configuration, which holds a facility and an uploaded
 * certificate with its password and challenge phrase. formBackingObject loads the stored config,
 * initBinder turns the uploaded file into bytes, onBindAndValidate requires a facility code and,
 * when the uploadcert parameter is present, a certificate that loads, and onSubmit saves. After
 * saving, the config is reread and published in the servlet context together with city and county
 * lists for the facility's state, so every session sees the new values.
 */
package gov.pelraro.ccid.nchhstp.tb.ervct.web.action;

import gov.pelraro.ccid.nchhstp.tb.ervct.domain.ApplicationConfig;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.StateCode;
import gov.pelraro.ccid.nchhstp.tb.ervct.domain.UserProfile;
import gov.pelraro.ccid.nchhstp.tb.ervct.messaging.Hl7MessageManager;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.AdminService;
import gov.pelraro.ccid.nchhstp.tb.ervct.service.CommonCodeListService;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.CommonUtils;
import gov.pelraro.ccid.nchhstp.tb.ervct.utils.SimpleCertFacade;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.validation.BindException;
import org.springframework.validation.ValidationUtils;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.multipart.support.ByteArrayMultipartFileEditor;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class ApplicationConfigController extends SimpleFormController {

	private static final Logger log = Logger.getLogger(ApplicationConfigController.class);

	private AdminService adminService;

	private CommonCodeListService commonCodeListService;

	private Hl7MessageManager hl7MessageManager;

	public Hl7MessageManager getHl7MessageManager() {
		return hl7MessageManager;
	}

	public void setHl7MessageManager(Hl7MessageManager hl7MessageManager) {
		this.hl7MessageManager = hl7MessageManager;
	}
	
	

	protected ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws Exception {

		ApplicationConfig applicationConfig = (ApplicationConfig) command;

		// A blank facility code means no facility, so the placeholder StateCode set by
		// formBackingObject is dropped instead of being saved.
		if (CommonUtils.isNullOrEmpty(applicationConfig.getFacility().getCode()))
			applicationConfig.setFacility(null);

		UserProfile user = (UserProfile) request.getSession().getAttribute("userProfile");
		applicationConfig.setModifiedDate(new Date());
		applicationConfig.setModifiedUserId(user.getUserId());

		// Without the uploadcert parameter no new certificate was sent, so the certificate,
		// password and challenge phrase are copied from the config held in the servlet context
		// rather than taken from the bound form.
		if (request.getParameter("uploadcert") == null) {
			ApplicationConfig storedConfig = (ApplicationConfig) request.getSession().getServletContext()
					.getAttribute("applicationConfig");
			applicationConfig.setCertificate(storedConfig.getCertificate());
			applicationConfig.setCertificatePwd(storedConfig.getCertificatePwd());
			applicationConfig.setSdnChallengePhrase(storedConfig.getSdnChallengePhrase());
		}

		// The certificate is loaded before saving; if loadCertificate throws, the exception leaves
		// onSubmit and nothing is saved. The debug lines record its subject and validity window.
		if (applicationConfig.getCertificate() != null) {

			byte[] certificate = applicationConfig.getCertificate();
			SimpleCertFacade scf = new SimpleCertFacade("", applicationConfig.getCertificatePwd(), certificate);
			scf.loadCertificate();
			X509Certificate cer = scf.getCert();

			log.debug("getSubjectDN: " + cer.getSubjectDN());
			log.debug("Expires : " + cer.getNotAfter());
			log.debug("Valid from : " + cer.getNotBefore());

		}

		adminService.saveApplicationConfig(applicationConfig);

		// Reread after saving so the servlet context and the lookups below use the stored config
		// rather than the submitted command.
		applicationConfig = adminService.getApplicationConfig();

		if (applicationConfig.getCertificate() != null)
			hl7MessageManager.refreshClientNode();

		// The lookup call comes before the two reads below, which fetch the CountyGroup and
		// CitiesGroup entries from the same service.
		commonCodeListService.populateCitiyAndCountyLookup(applicationConfig.getFacility().getStateCode());

		List countyGroup = (List) commonCodeListService.getCommonCodeList().get("CountyGroup");
		List citiesGroup = (List) commonCodeListService.getCommonCodeList().get("CitiesGroup");

		request.getSession().getServletContext().setAttribute("CitiesGroup", citiesGroup);
		request.getSession().getServletContext().setAttribute("CountyGroup", countyGroup);
		request.getSession().getServletContext().setAttribute("applicationConfig", applicationConfig);
		// debugMode is stored exactly as sent; when the parameter is absent the value is null,
		// which removes the attribute, and formBackingObject later copies that null back onto the
		// form.
		request.getSession().getServletContext().setAttribute("debugMode", request.getParameter("debugMode"));

		return new ModelAndView(getSuccessView());

	}

	protected Object formBackingObject(HttpServletRequest request) throws Exception {

		ApplicationConfig applicationConfig = adminService.getApplicationConfig();

		// A placeholder StateCode gives the facility.code form field an object to bind into when
		// no facility is stored.
		if (applicationConfig.getFacility() == null)
			applicationConfig.setFacility(new StateCode());

		applicationConfig.setDebugMode((String) request.getSession().getServletContext().getAttribute("debugMode"));

		return applicationConfig;

	}

	public void setAdminService(AdminService adminService) {
		this.adminService = adminService;
	}

	public void setCommonCodeListService(CommonCodeListService commonCodeListService) {
		this.commonCodeListService = commonCodeListService;
	}

	protected void initBinder(HttpServletRequest request, ServletRequestDataBinder binder) throws ServletException {
		// Uploaded multipart files bound to byte[] properties, such as the certificate, are
		// converted into their raw bytes.
		binder.registerCustomEditor(byte[].class, new ByteArrayMultipartFileEditor());

	}

	protected Map referenceData(HttpServletRequest request) throws Exception {

		log.debug("referenceData");
		ApplicationConfig applicationConfig = adminService.getApplicationConfig();

		Map map = new HashMap();

		// Certificate details are added only when non-empty certificate bytes are stored;
		// otherwise the page gets an empty map.
		if (applicationConfig.getCertificate() != null && applicationConfig.getCertificate().length > 0) {

			SimpleCertFacade scf = new SimpleCertFacade("", applicationConfig.getCertificatePwd(), applicationConfig
					.getCertificate());
			try {
				scf.loadCertificate();
			} catch (Exception e) {
				e.printStackTrace();
				// If the stored certificate can't be loaded, null is returned instead of the map,
				// so no certificate details reach the page.
				return null;
			}
			X509Certificate certificate = scf.getCert();

			map.put("name", scf.getName());
			map.put("email", scf.getEmail());
			map.put("validfrom", certificate.getNotBefore());
			map.put("validtill", certificate.getNotAfter());
			map.put("organization", scf.getOrganization());

		}

		return map;

	}

	public void onBindAndValidate(HttpServletRequest request, Object command, BindException errors) throws Exception {

		log.debug("onBindAndValidate");

		// When binding already failed, the extra checks are skipped and the binding errors alone
		// are reported.
		if (errors.hasErrors())
			return;

		// every save needs the facility, whose state the city and county lists are loaded for
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "facility.code", "error.facility.required");

		// Without an upload only the facility is checked; onSubmit then reuses the stored
		// certificate.
		if (request.getParameter("uploadcert") == null)
			return;

		ValidationUtils.rejectIfEmpty(errors, "certificate", "error.certificate.required");
		ValidationUtils.rejectIfEmpty(errors, "certificatePwd", "error.certificatePwd.required");
		ValidationUtils.rejectIfEmpty(errors, "sdnChallengePhrase", "error.sdnChallengePhrase.required");

		ApplicationConfig applicationConfig = (ApplicationConfig) command;
		SimpleCertFacade scf = new SimpleCertFacade("", applicationConfig.getCertificatePwd(), applicationConfig
				.getCertificate());
		// A certificate that can't be loaded from the given bytes and password gets one invalid
		// error and skips the isValid check.
		try {
			scf.loadCertificate();
		} catch (Exception e) {
			log.debug("The Certificate is Invalid.");
			e.printStackTrace();
			errors.rejectValue("certificate", "error.certificate.inValid");
			return;
		}

		// A certificate that loads but that isValid reports as not valid is rejected with the same
		// error code.
		if (!scf.isValid())
			errors.rejectValue("certificate", "error.certificate.inValid");

	}

}
