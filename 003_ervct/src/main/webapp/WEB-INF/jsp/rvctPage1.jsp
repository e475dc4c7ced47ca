<%@ include file="/WEB-INF/jsp/case.jspf" %>
<c:set var="tab" value="1"/>
<html>
<head><title>RVCT Page 1</title><link rel="stylesheet" href="style.css"/></head>
<body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<form:form commandName="tbCase" action="rvctPage1.action" method="post">
<%@ include file="/WEB-INF/jsp/tabs.jspf" %>
<fieldset ${ro ? 'disabled' : ''}>
<table>
  <tr><th colspan="2">Case</th></tr>
  <t:txt path="stateCaseNo" label="State Case Number (YYYY-SS-XXXXXXXXX)" size="20"/>
  <t:txt path="cityCaseNo" label="City/County Case Number" size="20"/>
  <t:txt path="linkingStateCaseNo1" label="Linking State Case Number 1" size="20"/>
  <t:sel path="linkingStateCaseNoReason1" label="Reason" items="${LinkingReasonGroup}"/>
  <t:txt path="linkingStateCaseNo2" label="Linking State Case Number 2" size="20"/>
  <t:sel path="linkingStateCaseNoReason2" label="Reason" items="${LinkingReasonGroup}"/>
  <t:sel path="caseStatus" label="Case Status" items="${CaseInvestigationStatusGroup}"/>
  <t:sel path="caseWorker" label="Case Worker" items="${sessionScope.CaseWorkers}" v="s2UserId" l="displayName"/>
  <t:date path="dateReported" label="Date Reported"/>
  <t:date path="dateSubmitted" label="Date Submitted"/>
  <tr><th colspan="2">Reporting Address</th></tr>
  <t:sel path="rptCity" label="City" items="${CitiesGroup}"/>
  <t:sel path="rptCityLimit" label="Within City Limits" items="${YesNoUnkGroup}"/>
  <t:sel path="rptCounty" label="County" items="${CountyGroup}"/>
  <t:txt path="rptZip" label="ZIP Code" size="5"/>
  <t:txt path="rptZip4" label="ZIP+4" size="4"/>
  <tr><th colspan="2">Patient</th></tr>
  <t:txt path="lastName" label="Last Name"/>
  <t:txt path="firstName" label="First Name"/>
  <t:txt path="middleNameInitial" label="Middle Initial" size="2"/>
  <t:txt path="nameSuffix" label="Suffix" size="5"/>
  <t:txt path="address" label="Address"/>
  <t:sel path="city" label="City" items="${CitiesGroup}"/>
  <t:sel path="state" label="State" items="${StatesGroup}" v="stateCode"/>
  <t:txt path="zip" label="ZIP Code" size="5"/>
  <t:date path="birthDate" label="Date of Birth"/>
  <t:sel path="birthSex" label="Sex at Birth" items="${SexGroup}"/>
  <t:sel path="ethnicity" label="Ethnicity" items="${EthnicityGroup}"/>
  <tr><td>Race</td><td>
    <form:checkbox path="raceNative" value="1002-5" label="American Indian or Alaska Native"/>
    <form:checkbox path="raceAsian" value="2028-9" label="Asian"/>
    <form:checkbox path="raceBlack" value="2054-5" label="Black or African American"/><br/>
    <form:checkbox path="racePacificIslander" value="2076-8" label="Native Hawaiian or Other Pacific Islander"/>
    <form:checkbox path="raceWhite" value="2106-3" label="White"/>
    <form:checkbox path="raceUnknown" value="UNK" label="Unknown"/></td></tr>
  <t:sel path="raceAsianSubgroups" label="Asian Subgroup" items="${RaceAsianSubGroup}"/>
  <t:sel path="racePacificIslanderSubgroups" label="Pacific Islander Subgroup" items="${RacePacificIslanderSubGroup}"/>
  <t:sel path="usBorn" label="Born in the U.S." items="${YesNoGroup}"/>
  <t:sel path="birthCountry" label="Country of Birth" items="${CountriesGroup}"/>
  <t:date path="arrivedUsDate" label="Date Arrived in the U.S."/>
  <t:sel path="livedOutsideUsa" label="Lived Outside the U.S. 2 Months or More" items="${YesNoUnkGroup}"/>
  <tr><td><label for="livedOutsideCountries">Countries Lived In</label></td><td>
    <form:select path="livedOutsideCountries" items="${CountriesGroup}" itemValue="code" itemLabel="name" multiple="true" size="4"/></td></tr>
  <t:sel path="guardian1Nationality" label="Country of Birth of Primary Guardian 1" items="${CountriesGroup}"/>
  <t:sel path="guardian2Nationality" label="Country of Birth of Primary Guardian 2" items="${CountriesGroup}"/>
  <t:sel path="prevTB" label="Previous Diagnosis of TB" items="${YesNoUnkGroup}"/>
  <t:txt path="prevTBYear" label="Year of Previous Diagnosis" size="4"/>
  <t:sel path="lifeStatus" label="Status at TB Diagnosis" items="${GeneralConditionStatusGroup}"/>
  <t:date path="dateOfDeath" label="Date of Death"/>
  <t:sel path="tbCausedDeath" label="Did TB Cause Death" items="${YesNoUnkGroup}"/>
  <tr><th colspan="2">Site of TB Disease</th></tr>
  <tr><td colspan="2">
    <form:checkbox path="tbSitePulmonary" value="39607008" label="Pulmonary"/>
    <form:checkbox path="tbSitePleura" value="3120008" label="Pleural"/>
    <form:checkbox path="tbSiteLaryngeal" value="110547006" label="Laryngeal"/>
    <form:checkbox path="tbSiteMeningeal" value="1231004" label="Meningeal"/>
    <form:checkbox path="tbSiteBoneJoint" value="1" label="Bone and/or Joint"/>
    <form:checkbox path="tbSiteGenitourinary" value="1" label="Genitourinary"/>
    <form:checkbox path="tbSitePeritoneal" value="1" label="Peritoneal"/><br/>
    Lymphatic: <form:checkbox path="tbSiteLymphaticCervical" value="1" label="Cervical"/>
    <form:checkbox path="tbSiteLymphaticIntrathoracic" value="281778006" label="Intrathoracic"/>
    <form:checkbox path="tbSiteLymphaticAxillary" value="1" label="Axillary"/>
    <form:checkbox path="tbSiteLymphaticOther" value="1" label="Other"/>
    <form:checkbox path="tbSiteLymphaticUnknown" value="1" label="Unknown"/><br/>
    <form:checkbox path="tbSiteOther" value="1" label="Other"/>
    <form:checkbox path="tbSiteNotStated" value="PHC5" label="Site Not Stated"/></td></tr>
  <t:sel path="tbSiteOtherAnaCode1" label="Other Site 1" items="${AdditionalTBDiseaseSitesGroup}"/>
  <t:sel path="tbSiteOtherAnaCode2" label="Other Site 2" items="${AdditionalTBDiseaseSitesGroup}"/>
  <t:sel path="tbSiteOtherAnaCode3" label="Other Site 3" items="${AdditionalTBDiseaseSitesGroup}"/>
</table>
</fieldset>
</form:form>
</body>
</html>
