<%@ include file="/WEB-INF/jsp/case.jspf" %>
<c:set var="tab" value="2"/>
<%-- Anatomic sites that fit the patient's sex at birth (all of them on the read-only page) --%>
<c:set var="sites" value="${empty microscopicExamCultureSiteGroup ? MicroscopicExamCultureSiteGroup : microscopicExamCultureSiteGroup}"/>
<html>
<head><title>RVCT Page 2</title><link rel="stylesheet" href="style.css"/></head>
<body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<form:form commandName="testResult" action="rvctPage2.action" method="post">
<%@ include file="/WEB-INF/jsp/tabs.jspf" %>
<fieldset ${ro ? 'disabled' : ''}>
<table>
  <tr><th colspan="2">Sputum Smear</th></tr>
  <t:sel path="sputumSmear" label="Result" items="${PosNegNotDoneUnkGroup}"/>
  <t:date path="sputumSmearCollectedDate" label="Date Collected"/>
  <tr><th colspan="2">Sputum Culture</th></tr>
  <t:sel path="sputumCulture" label="Result" items="${PosNegNotDoneUnkGroup}"/>
  <t:date path="sputumCultureCollectedDate" label="Date Collected"/>
  <t:date path="sputumCultureResultReportedDate" label="Date Result Reported"/>
  <t:sel path="sputumReportingLabType" label="Reporting Laboratory Type" items="${ReportingLabTypeGroup}"/>
  <tr><th colspan="2">Smear/Pathology/Cytology of Tissue and Other Body Fluids</th></tr>
  <t:sel path="tissueSmearResult" label="Result" items="${PosNegNotDoneUnkGroup}"/>
  <t:date path="tissueSmearCollectDate" label="Date Collected"/>
  <t:sel path="tissueSmearAnatomicCode" label="Anatomic Code" items="${sites}"/>
  <tr><td>Type of Exam</td><td><form:checkbox path="examSmear" value="1" label="Smear"/>
    <form:checkbox path="examPathCytology" value="2" label="Pathology/Cytology"/></td></tr>
  <tr><th colspan="2">Culture of Tissue and Other Body Fluids</th></tr>
  <t:sel path="tissueCultureResult" label="Result" items="${PosNegNotDoneUnkGroup}"/>
  <t:date path="tissueCultureCollectDate" label="Date Collected"/>
  <t:sel path="tissueCultureAnatomicCode" label="Anatomic Code" items="${sites}"/>
  <t:date path="tissueCultureReportDate" label="Date Result Reported"/>
  <t:sel path="tissueCultureReportingLabType" label="Reporting Laboratory Type" items="${ReportingLabTypeGroup}"/>
  <tr><th colspan="2">Nucleic Acid Amplification Test</th></tr>
  <t:sel path="naaTestResult" label="Result" items="${LabTestInterpretationGroup}"/>
  <t:date path="naaCollectDate" label="Date Collected"/>
  <t:sel path="specimenTypeSputum" label="Sputum Specimen" items="${YesNoGroup}"/>
  <t:sel path="specimenAnatomicCode" label="Anatomic Code (not sputum)" items="${sites}"/>
  <t:date path="naaResultReportDate" label="Date Result Reported"/>
  <t:sel path="naaReportingLabType" label="Reporting Laboratory Type" items="${ReportingLabTypeGroup}"/>
  <tr><th colspan="2">Chest Radiograph and Other Chest Imaging</th></tr>
  <t:sel path="chestXRay" label="Initial Chest Radiograph" items="${ChestXRayResultGroup}"/>
  <t:sel path="chestXRayAbnormalCavity" label="Evidence of a Cavity" items="${YesNoUnkGroup}"/>
  <t:sel path="chestXRayAbnormalMiliary" label="Evidence of Miliary TB" items="${YesNoUnkGroup}"/>
  <t:sel path="chestCtScan" label="Initial Chest CT Scan or Other Imaging" items="${ChestXRayResultGroup}"/>
  <t:sel path="chestCtScanAbnormalCavity" label="Evidence of a Cavity" items="${YesNoUnkGroup}"/>
  <t:sel path="chestCtScanAbnormalMiliary" label="Evidence of Miliary TB" items="${YesNoUnkGroup}"/>
  <tr><th colspan="2">Tuberculin Skin Test and Interferon Gamma Release Assay at Diagnosis</th></tr>
  <t:sel path="skinTestResult" label="Tuberculin Skin Test" items="${PosNegNotDoneUnkGroup}"/>
  <t:date path="skinTestDate" label="Date Placed"/>
  <t:txt path="induration" label="Millimeters of Induration" size="3"/>
  <t:sel path="igraMtbResult" label="Interferon Gamma Release Assay" items="${LabTestInterpretationGroup}"/>
  <t:date path="igraMtbCollectDate" label="Date Collected"/>
  <t:txt path="igraMtbTestType" label="Test Type" size="20"/>
  <t:sel path="evaluatedReason" label="Primary Reason Evaluated for TB Disease" items="${EvaluationReasonGroup}"/>
</table>
</fieldset>
</form:form>
</body>
</html>
