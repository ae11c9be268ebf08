<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<body>
<p>Page ${form.currentPage} of ${form.totalPage}, ${form.totalRecord} users</p>
<ul>
<c:forEach items="${form.records}" var="user">
    <li>${user.id} ${user.user_name}</li>
</c:forEach>
</ul>
</body>
</html>
