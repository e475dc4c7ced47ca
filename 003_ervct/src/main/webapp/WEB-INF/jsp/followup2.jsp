<%@ include file="/WEB-INF/jsp/case.jspf" %>
<c:set var="tab" value="5"/>
<c:set var="sites" value="${empty microscopicExamCultureSiteGroup ? MicroscopicExamCultureSiteGroup : microscopicExamCultureSiteGroup}"/>
<html>
<head><title>Follow Up 2</title><link rel="stylesheet" href="style.css"/></head>
<body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<form:form commandName="followup2" action="followup2.action" method="post">
<%@ include file="/WEB-INF/jsp/tabs.jspf" %>
<fieldset ${ro ? 'disabled' : ''}>
<table>
  <t:txt path="yearCounted" label="Year Counted" size="4"/>
  <tr><th colspan="2">Sputum Culture Conversion</th></tr>
  <t:sel path="sputumCultConvDoc" label="Sputum Culture Conversion Documented" items="${YesNoUnkGroup}"/>
  <t:date path="sputumNegativeDate" label="Date Collected of First Consistently Negative Culture"/>
  <t:sel path="noDocReason" label="Reason for Not Documenting Conversion" items="${ReasonNoDocSputumGroup}"/>
  <t:txt path="noDocReasonOtherSpecify" label="Other Reason, Specify"/>
  <tr><th colspan="2">Moved</th></tr>
  <t:sel path="patientMoved" label="Moved During TB Therapy" items="${YesNoGroup}"/>
  <tr><td>Moved To</td><td><form:checkbox path="patientMovedInState" value="1" label="In state"/>
    <form:checkbox path="patientMovedOutOfState" value="2" label="Out of state"/>
    <form:checkbox path="patientMovedOutOfUsa" value="3" label="Out of the U.S."/></td></tr>
  <t:sel path="patientMovedInStateCity1" label="In State: City 1" items="${CitiesGroup}"/>
  <t:sel path="patientMovedInStateCounty1" label="County 1" items="${CountyGroup}"/>
  <t:sel path="patientMovedInStateCity2" label="City 2" items="${CitiesGroup}"/>
  <t:sel path="patientMovedInStateCounty2" label="County 2" items="${CountyGroup}"/>
  <t:sel path="patientMovedOutOfStateSpecify1" label="Out of State: State 1" items="${StatesGroup}"/>
  <t:sel path="patientMovedOutOfStateSpecify2" label="State 2" items="${StatesGroup}"/>
  <t:sel path="patientMovedOutOfUsaSpecify1" label="Out of the U.S.: Country 1" items="${CountriesGroup}"/>
  <t:sel path="patientMovedOutOfUsaSpecify2" label="Country 2" items="${CountriesGroup}"/>
  <t:sel path="transnationalReferral" label="Transnational Referral" items="${YesNoGroup}"/>
  <tr><th colspan="2">Therapy</th></tr>
  <t:date path="dateTherapyStopped" label="Date Therapy Stopped"/>
  <t:sel path="reasonTherapyStopped" label="Reason Therapy Stopped or Never Started" items="${ReasonTherapyStoppedGroup}"/>
  <t:sel path="causeOfDeath" label="If Died, Cause" items="${ReasonTherapyStoppedIfPatientDiedGroup}"/>
  <tr><td>Reason Therapy Extended Beyond 12 Months</td><td>
    <form:checkbox path="rteRifampinResistance" value="1" label="Rifampin resistance"/>
    <form:checkbox path="rteAdverseDrugReaction" value="2" label="Adverse drug reaction"/>
    <form:checkbox path="rteNonAdherence" value="3" label="Non-adherence"/><br/>
    <form:checkbox path="rteFailure" value="4" label="Failure"/>
    <form:checkbox path="rteClinicallyIndicated" value="5" label="Clinically indicated"/>
    <form:checkbox path="rteOther" value="6" label="Other"/></td></tr>
  <t:txt path="rteOtherSpecify" label="Other Reason, Specify"/>
  <tr><td>Type of Outpatient Health Care Provider</td><td>
    <form:checkbox path="typeOhcpLocalStateHealthDepartment" value="1" label="Local/state health department"/>
    <form:checkbox path="typeOhcpIhsTribalHD" value="2" label="IHS, tribal health, or PHS 638 contract"/><br/>
    <form:checkbox path="typeOhcpInpatientCareOnly" value="3" label="Inpatient care only"/>
    <form:checkbox path="typeOhcpPrivate" value="4" label="Private outpatient"/>
    <form:checkbox path="typeOhcpInstitutionalCorrectional" value="5" label="Institutional/correctional"/><br/>
    <form:checkbox path="typeOhcpOther" value="6" label="Other"/>
    <form:checkbox path="typeOhcpUnknown" value="UNK" label="Unknown"/></td></tr>
  <tr><td><label for="followUp2aComments">Comments</label></td><td><form:textarea path="followUp2aComments" rows="3" cols="60"/></td></tr>
  <t:sel path="directlyObservedTherapy" label="Directly Observed Therapy" items="${DirectlyObservedTherapyGroup}"/>
  <t:txt path="weeksOfDot" label="Weeks of Directly Observed Therapy" size="3"/>
  <tr><th colspan="2">Final Drug Susceptibility Testing</th></tr>
  <t:sel path="finalSusTest" label="Follow-up Drug Susceptibility Testing Done" items="${YesNoUnkGroup}"/>
  <t:date path="finalSusCollectDate" label="Date Final Isolate Collected"/>
  <t:sel path="finalSusSpecimenTypeSputum" label="Sputum Specimen" items="${YesNoGroup}"/>
  <t:sel path="finalSusSpecimenAnatomicCode" label="Anatomic Code (not sputum)" items="${sites}"/>
  <t:drugs prefix="finalSus" items="${SusceptibilityResultGroup}" names="Isoniazid,Rifampin,Pyrazinamide,Ethambutol,Streptomycin,Rifabutin,Rifapentine,Ethionamide,Amikacin,Kanamycin,Capreomycin,Ciprofloxacin,Levofloxacin,Ofloxacin,Moxifloxacin"/>
  <t:drugs prefix="final" items="${SusceptibilityResultGroup}" names="OtherQuinolones:Other Quinolones"/>
  <t:drugs prefix="finalSus" items="${SusceptibilityResultGroup}" names="Cycloserine,ParaAminoSalicylicAcid:Para-Amino Salicylic Acid,Other1:Other 1"/>
  <t:txt path="finalSusOther1Specify" label="Other 1, Specify"/>
  <t:drugs prefix="finalSus" items="${SusceptibilityResultGroup}" names="Other2:Other 2"/>
  <t:txt path="finalSusOther2Specify" label="Other 2, Specify"/>
  <tr><td><label for="followUp2bComments">Comments</label></td><td><form:textarea path="followUp2bComments" rows="3" cols="60"/></td></tr>
</table>
</fieldset>
</form:form>
</body>
</html>
