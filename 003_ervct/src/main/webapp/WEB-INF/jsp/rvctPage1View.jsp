<%-- Read only: the entry page over the model tbcase --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ro" value="${true}" scope="request"/><c:set var="tbCase" value="${tbcase}" scope="request"/>
<%@ include file="/WEB-INF/jsp/rvctPage1.jsp" %>
