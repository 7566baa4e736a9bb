<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Database unavailable</title></head>
<body>
<h1>The console database is not available</h1>
<p>${param.impersonate == 'false' ? 'The console cannot act as the Windows account configured for the database.' : 'The console cannot connect to its database.'}</p>
<p>Check the database and its settings, then <a href="${pageContext.request.contextPath}/">try again</a>.</p>
</body>
</html>
