<%@ include file="/WEB-INF/jsp/case.jspf" %>
<c:set var="tab" value="3"/>
<html>
<head><title>RVCT Page 3</title><link rel="stylesheet" href="style.css"/></head>
<body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<form:form commandName="riskProfile" action="rvctPage3.action" method="post">
<%@ include file="/WEB-INF/jsp/tabs.jspf" %>
<fieldset ${ro ? 'disabled' : ''}>
<table>
  <c:if test="${sessionScope.userSecurity.canViewHivData}">
    <tr><th colspan="2">HIV Status at Time of Diagnosis</th></tr>
    <c:choose><c:when test="${sessionScope.userSecurity.canEditHivData}">
      <t:sel path="hivStatus" label="HIV Status" items="${HIVStatusQualitativeResultGroup}"/>
      <t:txt path="stateHivAidsPatientNumber" label="State HIV/AIDS Patient Number" size="20"/>
      <t:txt path="cityHivAidsPatientNumber" label="City/County HIV/AIDS Patient Number" size="20"/>
    </c:when><c:otherwise>
      <tr><td>HIV Status</td><td><c:forEach items="${HIVStatusQualitativeResultGroup}" var="h"><c:if test="${h.code == riskProfile.hivStatus}"><c:out value="${h.name}"/></c:if></c:forEach></td></tr>
      <tr><td>HIV/AIDS Patient Numbers</td><td><c:out value="${riskProfile.stateHivAidsPatientNumber} ${riskProfile.cityHivAidsPatientNumber}"/></td></tr>
    </c:otherwise></c:choose>
  </c:if>
  <tr><th colspan="2">Risk Factors</th></tr>
  <t:sel path="homeless" label="Homeless Within Past Year" items="${YesNoUnkGroup}"/>
  <t:sel path="correctionalFacilityResident" label="Resident of Correctional Facility at Time of Diagnosis" items="${YesNoUnkGroup}"/>
  <t:sel path="correctionalFacilityType" label="Type of Correctional Facility" items="${CorrectionalFacilityTypeGroup}"/>
  <t:sel path="insCustody" label="Under Custody of Immigration and Customs Enforcement" items="${YesNoGroup}"/>
  <t:sel path="longTermFacilityResident" label="Resident of Long-Term Care Facility at Time of Diagnosis" items="${YesNoUnkGroup}"/>
  <t:sel path="longTermFacilityType" label="Type of Long-Term Care Facility" items="${LongTermCareFacilityTypeGroup}"/>
  <t:sel path="occupation" label="Primary Occupation Within Past Year" items="${OccupationRiskCategoryGroup}"/>
  <t:sel path="injDrugUse" label="Injecting Drug Use Within Past Year" items="${YesNoUnkGroup}"/>
  <t:sel path="nonInjDrugUse" label="Non-Injecting Drug Use Within Past Year" items="${YesNoUnkGroup}"/>
  <t:sel path="alcoholUse" label="Excess Alcohol Use Within Past Year" items="${YesNoUnkGroup}"/>
  <tr><td>Additional TB Risk Factors</td><td>
    <form:checkbox path="tbRiskContactMDRTBPatient" value="1" label="Contact of MDR-TB patient"/>
    <form:checkbox path="tbRiskContactInfectiousTBPatient" value="2" label="Contact of infectious TB patient"/>
    <form:checkbox path="tbRiskMissedContact" value="3" label="Missed contact"/><br/>
    <form:checkbox path="tbRiskIncompleteLTBITherapy" value="4" label="Incomplete LTBI therapy"/>
    <form:checkbox path="tbRiskTNFAntagonistTherapy" value="5" label="TNF-alpha antagonist therapy"/>
    <form:checkbox path="tbRiskPostOrganTransplantation" value="6" label="Post-organ transplantation"/><br/>
    <form:checkbox path="tbRiskDiabetesMellitus" value="7" label="Diabetes mellitus"/>
    <form:checkbox path="tbRiskEndStageRenalDisease" value="8" label="End-stage renal disease"/>
    <form:checkbox path="tbRiskImmunosuppression" value="9" label="Immunosuppression (not HIV/AIDS)"/><br/>
    <form:checkbox path="tbRiskOther" value="10" label="Other"/>
    <form:checkbox path="tbRiskNone" value="11" label="None"/></td></tr>
  <t:txt path="tbRiskOtherSpecify" label="Other Risk Factor"/>
  <tr><th colspan="2">Immigration Status at First Entry to the U.S.</th></tr>
  <tr><td>Not Applicable</td><td><form:checkbox path="immigrationNotApplicable" value="Y"/></td></tr>
  <t:sel path="immigrationStatus" label="Immigration Status" items="${ImmigrationStatusGroup}"/>
  <tr><th colspan="2">Initial Drug Regimen</th></tr>
  <t:date path="therapyStartDate" label="Date Therapy Started"/>
  <t:drugs prefix="idr" items="${YesNoUnkGroup}" names="Isoniazid,Rifampin,Pyrazinamide,Ethambuto:Ethambutol,Streptomycin,Rifabutin,Rifapentine,Ethionamide,Amikacin,Kanamycin,Capreomycin,Ciprofloxacin,Levofloxacin,Ofloxacin,Moxifloxacin,Cycloserine,ParaAminoSalicylicAcid:Para-Amino Salicylic Acid,Other1:Other 1"/>
  <t:txt path="idrOther1Specify" label="Other 1, Specify"/>
  <t:drugs prefix="idr" items="${YesNoUnkGroup}" names="Other2:Other 2"/>
  <t:txt path="idrOther2Specify" label="Other 2, Specify"/>
  <tr><td><label for="comments">Comments</label></td><td><form:textarea path="comments" rows="3" cols="60"/></td></tr>
</table>
</fieldset>
</form:form>
</body>
</html>
