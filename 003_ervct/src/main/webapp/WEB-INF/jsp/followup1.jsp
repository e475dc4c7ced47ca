<%@ include file="/WEB-INF/jsp/case.jspf" %>
<c:set var="tab" value="4"/>
<c:set var="sites" value="${empty microscopicExamCultureSiteGroup ? MicroscopicExamCultureSiteGroup : microscopicExamCultureSiteGroup}"/>
<html>
<head><title>Follow Up 1</title><link rel="stylesheet" href="style.css"/></head>
<body>
<%@ include file="/WEB-INF/jsp/header.jspf" %>
<form:form commandName="followup1" action="followup1.action" method="post">
<%@ include file="/WEB-INF/jsp/tabs.jspf" %>
<fieldset ${ro ? 'disabled' : ''}>
<table>
  <tr><th colspan="2">Genotyping</th></tr>
  <t:sel path="isolateSubmitted" label="Isolate Submitted for Genotyping" items="${YesNoGroup}"/>
  <t:txt path="genotypingAccessionNumber" label="Genotyping Accession Number" size="20"/>
  <tr><th colspan="2">Initial Drug Susceptibility Testing</th></tr>
  <t:sel path="isusTest" label="Initial Drug Susceptibility Testing Done" items="${YesNoUnkGroup}"/>
  <t:date path="isusCollectDate" label="Date First Isolate Collected"/>
  <t:sel path="specimenTypeSputum" label="Sputum Specimen" items="${YesNoGroup}"/>
  <t:sel path="specimenAnatomicCode" label="Anatomic Code (not sputum)" items="${sites}"/>
  <t:drugs prefix="idsr" items="${SusceptibilityResultGroup}" names="Isoniazid,Rifampin,Pyrazinamide,Ethambuto:Ethambutol,Streptomycin,Rifabutin,Rifapentine,Ethionamide,Amikacin,Kanamycin,Capreomycin,Ciprofloxacin,Levofloxacin,Ofloxacin,Moxifloxacin,OtherQuinolones:Other Quinolones,Cycloserine,ParaAminoSalicylicAcid:Para-Amino Salicylic Acid,Other1:Other 1"/>
  <t:txt path="idsrOther1Specify" label="Other 1, Specify"/>
  <t:drugs prefix="idsr" items="${SusceptibilityResultGroup}" names="Other2:Other 2"/>
  <t:txt path="idsrOther2Specify" label="Other 2, Specify"/>
  <tr><td><label for="comments">Comments</label></td><td><form:textarea path="comments" rows="3" cols="60"/></td></tr>
</table>
</fieldset>
</form:form>
</body>
</html>
