/*
 * Wraps one Volley request for a JSON array or XML payload, and adds logging and user-facing error
 * text around it. A request method first calls prepareRequest, which resolves the URL, stamps
 * startTime and requestTime, and logs the request headers with secrets masked. It then builds the
 * typed request with a success callback and an error listener, and adds it to one RequestQueue
 * that is created lazily and shared by all instances. The url, responseHeaders and requestTime
 * fields feed logSuccess and logError, which report the duration and the masked response headers.
 * getErrorMessage turns a throwable and an HTTP status into localized text, using
 * describeCertError to dig certificate details out of the cause chain.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.Galrarel.etide.R;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.Volley;

import java.net.UnknownHostException;
import java.security.Principal;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidatorException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Instances are mutable and serve one request at a time: each request call overwrites url,
 * startTime, requestTime and requestState, and jsonRequest or xmlRequest holds the Volley request
 * last built.
 */
public final class NetRequest {
    public String url;
    /**
     * Volley Header objects that formatHeaders reads; while it is null, the logs show "Respond
     * headers is null".
     */
    public List responseHeaders;
    /**
     * Starts at 1 and becomes 3 once a request has been handed to the queue; isStale treats 3 as
     * in flight unless allowRepeat is set.
     */
    public int requestState = 1;
    public int maxRetries = 2;
    public BsvJsonArrayRequest jsonRequest;
    public BsvXmlRequest xmlRequest;
    /**
     * Created lazily by addHeader; mergeHeaders and the request log treat null and empty alike, as
     * no custom headers.
     */
    public HashMap requestHeaders = null;
    /**
     * Set when a request is prepared and used by isStale to measure age; 0 means never started and
     * counts as stale once the in-flight check has passed.
     */
    public long startTime = 0;
    /**
     * Baseline for the duration printed by logSuccess and logError, taken after the URL has been
     * resolved.
     */
    public long requestTime = 0;
    public Map extraParams;
    /**
     * Lets isStale report a queued request (state 3) as stale so it can be issued again.
     */
    public boolean allowRepeat = false;
    /**
     * Host that resolveUrl puts in place of the custom scheme on every iteration except 1.
     */
    public static String defaultHost = "main-server.example";
    /**
     * Used instead of defaultHost on iteration 1, but only when it is not empty.
     */
    public static String alternateHost = "mirror-server.example";
    /**
     * Static, so every instance adds to the same Volley queue, built from the first Context that
     * reaches a request method.
     */
    public static RequestQueue requestQueue;

    /**
     * Gives the per-request headers priority: keys already in requestHeaders keep their values,
     * and only missing keys are copied in. For example, request {A:1} merged with {A:2, B:3}
     * leaves requestHeaders as {A:1, B:3}, and that map is returned. When requestHeaders is null
     * or empty, the headers argument is returned as is (possibly null) and nothing is changed.
     */
    public static Map mergeHeaders(NetRequest request, Map headers) {
        HashMap target = request.requestHeaders;
        if ((target == null) || target.isEmpty()) {
            return headers;
        }
        if (headers != null) {
            for (Object key : headers.keySet()) {
                String headerKey = (String) key;
                if (!request.requestHeaders.containsKey(headerKey)) {
                    request.requestHeaders.put(headerKey, (String) headers.get(headerKey));
                }
            }
        }
        // The returned map is the instance's own map, so a caller that changes it also changes
        // requestHeaders.
        return request.requestHeaders;
    }

    /**
     * Renders the response headers one per line for the trace log, cutting each name and value to
     * 15000 characters. A header whose name contains "token" or "authorization" in any case gets
     * its value replaced by four asterisks and its name partly starred. A null or empty list
     * yields a single status line instead.
     */
    public static String formatHeaders(List headers) {
        if (headers == null) return "Respond" + " headers is null";
        if (headers.size() == 0) return "Respond" + " headers is empty";
        String result = "Respond" + " headers:";
        for (Object header : headers) {
            // A null entry prints as "null: null" instead of failing the cast to Header.
            String name = (header == null) ? "null" : ((Header) header).getName();
            String value = (header == null) ? "null" : ((Header) header).getValue();
            name = TraceLog.truncate(15000, name);
            value = TraceLog.truncate(15000, value);
            // Name masking, traced: "X-Auth-Token" becomes "X-AUTH-TOKEN", then "X-AUTH-TO**N",
            // then "x-auth-to**n". "Authorization" has no TOKEN match, lowercases to
            // "authorization" and becomes "aut****ation". Masked names therefore end up lowercase.
            if (name.toUpperCase().contains("TOKEN") || name.toLowerCase().contains("authorization")) {
                String safeName = name;
                safeName = safeName.toUpperCase();
                safeName = safeName.replace("TOKEN", "TO**N");
                safeName = safeName.toLowerCase();
                safeName = safeName.replace("authorization", "aut****ation");
                name = safeName;
                value = "****";
            }
            result = result + "\n" + "Respond" + ": " + name + ": " + value;
        }
        return result;
    }

    /**
     * Walks the cause chain until it finds a CertPathValidatorException, then reports which
     * certificate in the server's path failed, with its subject and issuer when it is an X.509
     * certificate. Depths 0 through 10 are inspected, so at most 11 throwables, which also bounds
     * recursion on a cyclic chain. A chain without such an exception, or any exception while
     * reading the path, yields null.
     */
    public static String describeCertError(int recursionDepth, Throwable throwable) {
        int MAX_RECURSION_DEPTH = 10;
        if (recursionDepth > MAX_RECURSION_DEPTH) return null;
        if (throwable == null) return null;
        try {
            if (throwable instanceof java.security.cert.CertPathValidatorException) {
                java.security.cert.CertPathValidatorException pathError = (java.security.cert.CertPathValidatorException) throwable;
                // getIndex returns -1 when the failing position is unknown; the range check below
                // then skips the certificate details and reports only the counts.
                int failedIndex = pathError.getIndex();
                CertPath brokenPath = pathError.getCertPath();
                java.util.List<? extends java.security.cert.Certificate> allCerts = brokenPath.getCertificates();
                int totalCerts = allCerts.size();
                // Example result: "Failed at cert index: 1. Total certs sent by server: 3. Problem
                // Subject: ... . Problem Issuer: ...".
                String report = "Failed at cert index: " + failedIndex + ". Total certs sent by server: " + totalCerts;
                if (failedIndex >= 0 && failedIndex < totalCerts) {
                    java.security.cert.Certificate violatingCert = allCerts.get(failedIndex);
                    if (violatingCert instanceof X509Certificate) {
                        X509Certificate x509Cert = (X509Certificate) violatingCert;
                        Principal subject = x509Cert.getSubjectDN();
                        String subjectName = TraceLog.toStringOrNull(subject);
                        report = report + ". Problem Subject: " + subjectName;
                        Principal issuer = x509Cert.getIssuerDN();
                        String issuerName = TraceLog.toStringOrNull(issuer);
                        report = report + ". Problem Issuer: " + issuerName;
                    } else {
                        report = report + ". Cert is not X509Certificate";
                    }
                }
                return report;
            } else {
                java.lang.Throwable cause = throwable.getCause();
                String result = describeCertError(recursionDepth + 1, cause);
                return result;
            }
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Writes one error trace with the method, the message, the milliseconds since requestTime, the
     * url and the formatted response headers, with each text part cut to 15000 characters.
     */
    public final void logError(String method, String message) {
        if (!TextUtils.isEmpty(message)) {
            String logMessage = (new Date()).toString() + "29bg1" + TraceLog.traceLog.size();
            logMessage = logMessage + "29bg2" + TraceLog.truncate(100000, method);
            logMessage = logMessage + "29bg3" + TraceLog.truncate(100000, message);
            logMessage = logMessage + "29bg4" + TraceLog.truncate(100000, url);
            logMessage = logMessage + "29bg5" + formatHeaders(responseHeaders);
        }
        // Duration example: requestTime 10000 and a current time of 12500 give duration=2500.
        TraceLog.traceError("BsvRequest", TraceLog.truncate(15000, method) + " respond error " + TraceLog.truncate(15000, message) + " duration=" + (System.currentTimeMillis() - requestTime) + " url=" + TraceLog.truncate(15000, url) + " " + formatHeaders(responseHeaders), null);
    }

    /**
     * Success counterpart of logError: the message is flattened by TraceLog.toSingleLine rather
     * than truncated, and the same duration, url and header text are appended.
     */
    public final void logSuccess(String method, String message) {
        TraceLog.logTrace("BsvRequest", TraceLog.truncate(15000, method)  + " respond OK " + TraceLog.toSingleLine(message) + " duration=" + (System.currentTimeMillis() - requestTime) + " url=" + TraceLog.truncate(15000, url) + " " + formatHeaders(responseHeaders));
    }

    /**
     * Builds user-facing text in up to three parts. First a localized category chosen from the
     * exception type, joined with the certificate report by ". ". Then "HTTP error: <code>" with a
     * short status phrase when responseCode is positive. Last, the tail of the exception's own
     * message in parentheses. If all of that is empty, the unknown-error text is used. With a null
     * context the category is skipped and English words replace the resource strings.
     */
    public static String getErrorMessage(Context context, java.lang.Throwable error, int responseCode) {
        String errorMessage = null;
        String certErrorReport = describeCertError(0, error);
        String overrideMessage = null;
        if (!TextUtils.isEmpty(overrideMessage)) {
            return BsvBase.joinWithSeparator(overrideMessage, certErrorReport, true, ". ");
        }
        if (error != null) {
            // This check stands apart from the chain below; a CertPathValidatorException is none
            // of the Volley types that follow, so it keeps the server text.
            if (error instanceof CertPathValidatorException && context != null) {
                errorMessage = context.getString(R.string.error_http_server);
            }
            if (error instanceof ServerError && context != null) {
                errorMessage = context.getString(R.string.error_http_server);
            } else if (error instanceof AuthFailureError && context != null) {
                errorMessage = context.getString(R.string.error_http_auth);
            } else if (error instanceof ParseError && context != null) {
                errorMessage = context.getString(R.string.error_http_parse);
            } else if (error instanceof TimeoutError && context != null) {
                errorMessage = context.getString(R.string.error_http_TimeOut);
            } else if (error instanceof UnknownHostException && context != null) {
                // UnknownHostException and Volley's NetworkError both map to the connection text.
                errorMessage = context.getString(R.string.error_http_connection);
            } else if (error instanceof NetworkError && context != null) {
                errorMessage = context.getString(R.string.error_http_connection);
            }
        }
        // The HTTP step below checks errorMessage for null, so a null from this join is handled
        // there.
        errorMessage = BsvBase.joinWithSeparator(errorMessage, certErrorReport, true, ". ");
        // Zero or negative codes add no HTTP part.
        if (responseCode > 0) {
            // Example: no category, code 404 and a null context give "HTTP error: 404"; with a
            // context, the word comes from R.string.error in lowercase.
            if (errorMessage == null) errorMessage = "";
            else errorMessage += " ";
            errorMessage += "HTTP ";
            if (context == null) {
                errorMessage += "error";
            } else {
                errorMessage += context.getString(R.string.error).toLowerCase();
            }
            errorMessage += ": " + responseCode;

            int codeClass;
            String shortText = null;
            // language index 3 selects the Russian texts
            boolean ru = BsvBase.getLanguageIndex() == 3;
            // The class phrase from responseCode / 100 is a fallback that the exact-code chain
            // below overrides: 404 first gets "Client Error" and then "Not Found", while 306,
            // which has no English entry, keeps "Redirection". Codes above 599 skip the class step
            // and, having no exact entry, end with no phrase, as do codes below 100.
            if (!ru) {
                if (responseCode <= 599) {
                    codeClass = responseCode / 100;
                    if (codeClass == 1) shortText = "Informational";
                    else if (codeClass == 2) shortText = "Success";
                    else if (codeClass == 3) shortText = "Redirection";
                    else if (codeClass == 4) shortText = "Client Error";
                    else if (codeClass == 5) shortText = "Server Error";
                }
                if (responseCode == 100) shortText = "Continue";
                else if (responseCode == 101) shortText = "Switching Protocols";
                else if (responseCode == 102) shortText = "Processing";
                else if (responseCode == 103) shortText = "Early Hints";
                else if (responseCode == 200) shortText = "OK";
                else if (responseCode == 201) shortText = "Created";
                else if (responseCode == 202) shortText = "Accepted";
                else if (responseCode == 203) shortText = "Non-Authoritative Information";
                else if (responseCode == 204) shortText = "No Content"; //  нет содержимого
                else if (responseCode == 205) shortText = "Reset Content";
                else if (responseCode == 206) shortText = "Partial Content"; //  частичное содержимое
                else if (responseCode == 207) shortText = "Multi-Status";
                else if (responseCode == 208) shortText = "Already Reported";
                else if (responseCode == 226) shortText = "IM Used";
                else if (responseCode == 300) shortText = "Multiple Choices"; //  множество выборов
                else if (responseCode == 301) shortText = "Moved Permanently"; //  перемещено навсегда
                else if (responseCode == 302) shortText = "Moved Temporarily"; //   перемещено временно
                else if (responseCode == 303) shortText = "See Other"; //  смотреть другое
                else if (responseCode == 304) shortText = "Not Modified"; //  не изменялось
                else if (responseCode == 305) shortText = "Use Proxy"; //  использовать прокси
                else if (responseCode == 307) shortText = "Temporary Redirect"; //  временное перенаправление
                else if (responseCode == 308) shortText = "Permanent Redirect"; //  постоянное перенаправление
                else if (responseCode == 400) shortText = "Bad Request"; //  неправильный, некорректный запрос
                else if (responseCode == 401) shortText = "Unauthorized";
                else if (responseCode == 402) shortText = "Payment Required";// необходима оплата
                else if (responseCode == 403) shortText = "Forbidden"; //  запрещено
                else if (responseCode == 404) shortText = "Not Found"; //  не найдено
                else if (responseCode == 405) shortText = "Method Not Allowed"; //   метод не поддерживается
                else if (responseCode == 406) shortText = "Not Acceptable"; //  неприемлемо
                else if (responseCode == 407) shortText = "Proxy Authentication Required"; //  необходима аутентификация прокси
                else if (responseCode == 408) shortText = "Request Timeout"; //  истекло время ожидания
                else if (responseCode == 409) shortText = "Conflict"; //   конфликт
                else if (responseCode == 410) shortText = "Gone"; //   удалён
                else if (responseCode == 411) shortText = "Length Required"; //    необходима длина
                else if (responseCode == 412) shortText = "Precondition Failed"; //   условие ложно
                else if (responseCode == 413) shortText = "Payload Too Large";//  полезная нагрузка слишком велика
                else if (responseCode == 414) shortText = "URI Too Long"; // URI слишком длинный
                else if (responseCode == 415) shortText = "Unsupported Media Type"; //  неподдерживаемый тип данных
                else if (responseCode == 416) shortText = "Range Not Satisfiable"; //   диапазон не достижим
                else if (responseCode == 417) shortText = "Expectation Failed"; //   ожидание не удалось
                else if (responseCode == 418) shortText = "I’m a teapot";
                else if (responseCode == 419) shortText = "Authentication Timeout";
                else if (responseCode == 421) shortText = "Misdirected Request [10];";
                else if (responseCode == 422) shortText = "Unprocessable Entity"; //  необрабатываемый экземпляр
                else if (responseCode == 423) shortText = "Locked"; //   заблокировано
                else if (responseCode == 424) shortText = "Failed Dependency"; //  невыполненная зависимость
                else if (responseCode == 425) shortText = "Too Early"; //  слишком рано
                else if (responseCode == 426) shortText = "Upgrade Required"; //  необходимо обновление
                else if (responseCode == 428) shortText = "Precondition Required"; // необходимо предусловие
                else if (responseCode == 429) shortText = "Too Many Requests"; //  слишком много запросов
                else if (responseCode == 431) shortText = "Request Header Fields Too Large"; // поля заголовка запроса слишком большие
                else if (responseCode == 449) shortText = "Retry With"; //  повторить с
                else if (responseCode == 451) shortText = "Unavailable For Legal Reasons";
                else if (responseCode == 499) shortText = "Client Closed Request";
                else if (responseCode == 500) shortText = "Internal Server Error";// внутренняя ошибка сервера
                else if (responseCode == 501) shortText = "Not Implemented"; //  не реализовано
                else if (responseCode == 502) shortText = "Bad Gateway";// Плохой, ошибочный шлюз
                else if (responseCode == 503) shortText = "Service Unavailable";// сервис недоступен
                else if (responseCode == 504) shortText = "Gateway Timeout"; //   шлюз не отвечает
                else if (responseCode == 505) shortText = "HTTP Version Not Supported";
                else if (responseCode == 506) shortText = "Variant Also Negotiates";// вариант тоже проводит согласование
                else if (responseCode == 507) shortText = "Insufficient Storage";//переполнение хранилища
                else if (responseCode == 508) shortText = "Loop Detected";
                else if (responseCode == 509) shortText = "Bandwidth Limit Exceeded";
                else if (responseCode == 510) shortText = "Not Extended";// не расширено
                else if (responseCode == 511) shortText = "Network Authentication Required";// требуется сетевая аутентификация
                else if (responseCode == 520) shortText = "Unknown Error";
                else if (responseCode == 521) shortText = "Web Server Is Down";
                else if (responseCode == 522) shortText = "Connection Timed Out";
                else if (responseCode == 523) shortText = "Origin Is Unreachable";
                else if (responseCode == 524) shortText = "A Timeout Occurred";
                else if (responseCode == 525) shortText = "SSL Handshake Failed";
                else if (responseCode == 526) shortText = "Invalid SSL Certificate";
            } else {
                // Same scheme for the Russian texts, but the tables differ: 306 has an entry only
                // here, while 418, 419 and 421 appear only in the English table.
                if (responseCode <= 599) {
                    codeClass = responseCode / 100;
                    if (codeClass == 1) shortText = "информационные";
                    else if (codeClass == 2) shortText = "успешно";
                    else if (codeClass == 3) shortText = "перенаправление";
                    else if (codeClass == 4) shortText = "ошибка клиента";
                    else if (codeClass == 5) shortText = "ошибка сервера";
                }
                if (responseCode == 100) shortText = "продолжай";
                else if (responseCode == 101) shortText = "переключение протоколов";
                else if (responseCode == 102) shortText = "идёт обработка";
                else if (responseCode == 103) shortText = "ранняя метаинформация";
                else if (responseCode == 200) shortText = "хорошо";
                else if (responseCode == 201) shortText = "создано";
                else if (responseCode == 202) shortText = "принято";
                else if (responseCode == 203) shortText = "информация не авторитетна";
                else if (responseCode == 204) shortText = "нет содержимого";
                else if (responseCode == 205) shortText = "сбросить содержимое";
                else if (responseCode == 206) shortText = "частичное содержимое";
                else if (responseCode == 207) shortText = "многостатусный";
                else if (responseCode == 208) shortText = "уже сообщалось";
                else if (responseCode == 226) shortText = "использовано IM";
                else if (responseCode == 300) shortText = "множество выборов";
                else if (responseCode == 301) shortText = "перемещено навсегда";
                else if (responseCode == 302) shortText = "перемещено временно";
                else if (responseCode == 303) shortText = "смотреть другое";
                else if (responseCode == 304) shortText = "не изменялось";
                else if (responseCode == 305) shortText = "использовать прокси";
                else if (responseCode == 306) shortText = "код использовался только в ранних спецификациях";
                else if (responseCode == 307) shortText = "временное перенаправление";
                else if (responseCode == 308) shortText = "постоянное перенаправление";
                else if (responseCode == 400) shortText = "неправильный, некорректный запрос";
                else if (responseCode == 401) shortText = "Ошибка авторизации. Неправильное имя пользователя или пароль.";
                else if (responseCode == 402) shortText = "необходима оплата";
                else if (responseCode == 403) shortText = "запрещено";
                else if (responseCode == 404) shortText = "не найдено";
                else if (responseCode == 405) shortText = "метод не поддерживается";
                else if (responseCode == 406) shortText = "неприемлемо";
                else if (responseCode == 407) shortText = "необходима аутентификация прокси";
                else if (responseCode == 408) shortText = "истекло время ожидания";
                else if (responseCode == 409) shortText = "конфликт";
                else if (responseCode == 410) shortText = "удалён";
                else if (responseCode == 411) shortText = "необходима длина";
                else if (responseCode == 412) shortText = "условие ложно";
                else if (responseCode == 413) shortText = "полезная нагрузка слишком велика";
                else if (responseCode == 414) shortText = "URI слишком длинный";
                else if (responseCode == 415) shortText = "неподдерживаемый тип данных";
                else if (responseCode == 416) shortText = "диапазон не достижим";
                else if (responseCode == 417) shortText = "ожидание не удалось";
                else if (responseCode == 422) shortText = "необрабатываемый экземпляр";
                else if (responseCode == 423) shortText = "заблокировано";
                else if (responseCode == 424) shortText = "невыполненная зависимость";
                else if (responseCode == 425) shortText = "слишком рано";
                else if (responseCode == 426) shortText = "необходимо обновление";
                else if (responseCode == 428) shortText = "необходимо предусловие";
                else if (responseCode == 429) shortText = "слишком много запросов";
                else if (responseCode == 431) shortText = "поля заголовка запроса слишком большие";
                else if (responseCode == 449) shortText = "повторить с";
                else if (responseCode == 451) shortText = "недоступно по юридическим причинам";
                else if (responseCode == 499) shortText = "клиент закрыл соединение";
                else if (responseCode == 500) shortText = "внутренняя ошибка сервера";
                else if (responseCode == 501) shortText = "не реализовано";
                else if (responseCode == 502) shortText = "плохой, ошибочный шлюз";
                else if (responseCode == 503) shortText = "сервис недоступен";
                else if (responseCode == 504) shortText = "шлюз не отвечает";
                else if (responseCode == 505) shortText = "версия HTTP не поддерживается";
                else if (responseCode == 506) shortText = "вариант тоже проводит согласование";
                else if (responseCode == 507) shortText = "переполнение хранилища";
                else if (responseCode == 508) shortText = "обнаружено бесконечное перенаправление";
                else if (responseCode == 509) shortText = "исчерпана пропускная ширина канала";
                else if (responseCode == 510) shortText = "не расширено";
                else if (responseCode == 511) shortText = "требуется сетевая аутентификация";
                else if (responseCode == 520) shortText = "неизвестная ошибка";
                else if (responseCode == 521) shortText = "веб-сервер не работает";
                else if (responseCode == 522) shortText = "соединение не отвечает";
                else if (responseCode == 523) shortText = "источник недоступен";
                else if (responseCode == 524) shortText = "время ожидания истекло";
                else if (responseCode == 525) shortText = "квитирование SSL не удалось";
                else if (responseCode == 526) shortText = "недействительный сертификат SSL";
            }

            // The phrase is appended in parentheses, as in "HTTP error: 500 (Internal Server
            // Error)", unless the message already contains it, ignoring case; errorMessage cannot
            // be null here because of the step above.
            if (shortText != null) {
                if (!errorMessage.toLowerCase().contains(shortText.toLowerCase())) {
                    errorMessage += " (" + shortText + ")";
                }
            }
        }

        // Example: "java.io.IOException: javax.net.ssl.SSLHandshakeException: Handshake failed"
        // has a first marker inside IOException and a second inside SSLHandshakeException, so the
        // second is used and " Handshake failed" remains, leading space included.
        String baseErrorMessage = error == null ? null : error.getLocalizedMessage();
        // keep only the text after the last nested "...Exception:" prefix
        int index = TextUtils.isEmpty(baseErrorMessage) ? -1 : baseErrorMessage.indexOf("xception:");
        // The first marker must not sit at position 0 and must lie more than 10 characters before
        // the end before a second one is looked for; the second is taken only if more than 2
        // characters follow it.
        if ((index > 0) && (index < baseErrorMessage.length() - 10)) {
            int index2 = baseErrorMessage.indexOf("xception:", index + 1);
            if ((index2 > 0) && (index2 < baseErrorMessage.length() - 2)) {
                index = index2;
            }
        }
        // Without a marker the message is kept whole; a null or empty message becomes "".
        if (index < 0) {
            if (!TextUtils.isEmpty(baseErrorMessage)) baseErrorMessage = baseErrorMessage;
            else baseErrorMessage = "";

        } else {
            // 9 is the length of "xception:", so the cut starts right after its colon.
            baseErrorMessage = baseErrorMessage.substring(index + 9);
        }
        // The exception tail stands alone when nothing else was built; otherwise it is appended in
        // parentheses after the category and HTTP parts.
        if (TextUtils.isEmpty(errorMessage) && !TextUtils.isEmpty(baseErrorMessage)) {
            errorMessage = baseErrorMessage;
        } else if (!TextUtils.isEmpty(errorMessage) && !TextUtils.isEmpty(baseErrorMessage)) {
            errorMessage += " (" + baseErrorMessage + ")";
        }
        // Last resort, reached only when neither the type, the certificate report, the status code
        // nor the exception message produced text.
        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = context == null ? "unknown error: 99" : context.getString(R.string.error_unknown);
            // Rewrites the digits 99 to 95, so the null-context text reads "unknown error: 95";
            // the same replace runs on the resource text.
            errorMessage = errorMessage.replace("99", "95");
        }
        return errorMessage;
    }

    /**
     * Expands a placeholder token into a query string of app settings and maps the custom scheme
     * to HTTPS; other URLs pass through unchanged. The token becomes
     * "ap=...&sh=...&pe=...&la=...&co=...&dscrt=..." with values from PreferenceStore and BsvBase.
     * Locale.US keeps the numbers in ASCII digits whatever the device locale. url must not be
     * null, since contains is called on it directly.
     */
    public static String resolveUrl(int iteration, Context context, String url) {
        if (url.contains("_galrarel_params_")) {
            url = url.replace("_galrarel_params_", String.format(
                    Locale.US,"ap=%1$s&sh=%2$d&pe=%3$d&la=%4$s&co=%5$d&dscrt=%6$d",
                    PreferenceStore.getInstance(context).getAppId(),
                    PreferenceStore.getInstance(context).getInt("ShopID", 50),
                    PreferenceStore.getInstance(context).isDebugPurchased(true, true, true) ? 1 : 0,
                    BsvBase.getLanguageCode(),
                    PreferenceStore.getInstance(context).getInt("ShopCode", 13657),
                    PreferenceStore.getInstance(context).getDaysFromCreate()
            ));
        }

        // the first retry goes to the alternate host
        if (url.startsWith("galrarel://")) {
            return "https://" +  (((iteration == 1) && !TextUtils.isEmpty(alternateHost)) ? alternateHost : defaultHost) + "/" + url.substring(11);
        }
        return url;
    }

    /**
     * A null or empty name or value is ignored; a repeated name overwrites the earlier value.
     */
    public final void addHeader(String name, String value) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) return;
        if (requestHeaders == null) {
            requestHeaders = new HashMap();
        }
        requestHeaders.put(name, value);
    }

    /**
     * Returns true once the request is queued, and false for a null context, an empty url or any
     * exception while building or queuing. The outcome then arrives later through TaskCallback or
     * RequestErrorListener. The listener receives the unresolved url and the iteration rather than
     * the resolved address.
     */
    public final boolean requestJsonArray(JsonArrayParser parser, Context context, String url, ResultListener callback, int iteration) {
        if ((!TextUtils.isEmpty(url)) && (context != null)) {
            // Stamped here and again inside prepareRequest.
            startTime = System.currentTimeMillis();
            try {
                // prepareRequest also sets url and requestTime, which the log methods read when
                // the response arrives.
                String resolvedUrl = prepareRequest(url, context, "getJsonArray", iteration);
                jsonRequest = new BsvJsonArrayRequest(parser, resolvedUrl, new TaskCallback(4, this, callback), new RequestErrorListener(this, context, iteration, parser, url, callback, 1));
                jsonRequest.charset = "UTF-8";
                // Volley's DefaultRetryPolicy takes the timeout, the retry count and the backoff.
                // Iteration 0 waits 5000 ms and later iterations 20000 ms, with one internal retry
                // whose timeout grows by timeout × 1.0, e.g. 5000 ms then 10000 ms.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(iteration==0?5000:20000, 1, 1.0f));

                boolean allowCache = true;
                // Lets Volley store and serve this response from its cache; the XML path leaves
                // Volley's default.
                jsonRequest.setShouldCache(allowCache);
                // Marked in flight before queuing, so isStale returns false for this instance
                // unless allowRepeat is set.
                requestState = 3;
                try {
                    // The queue is built once and reused. If building it throws, the error is
                    // logged, the add below then throws, and the outer catch returns false.
                    if (requestQueue == null) {
                        requestQueue = Volley.newRequestQueue(context);
                    }
                } catch (java.lang.Throwable e) {
                    TraceLog.traceError("BsvRequest", "getRequestQueue", e);
                }
                requestQueue.add(jsonRequest);
                return true;
            } catch (java.lang.Throwable e) {
                TraceLog.traceError("BsvRequest", "getJsonArray " + url + " iteration=" + iteration, e);
                return false;
            }
        }
        TraceLog.traceError("BsvRequest", "getJsonArray wrong params" , null);
        return false;
    }

    /**
     * Same flow as requestJsonArray for an XML payload: the instance itself goes to BsvXmlRequest,
     * and 3 and 0 are passed where the JSON path passes 4 and 1. startTime is set only inside
     * prepareRequest here, and no cache setting is applied.
     */
    public final boolean requestXmlObject(XmlRegionParser parser, Context context, String url, XmlObjectCallback callback, int iteration) {
        if ((!TextUtils.isEmpty(url)) && (context != null)) {
            try {
                String resolvedUrl = prepareRequest(url, context, "getXmlObject", iteration);
                xmlRequest = new BsvXmlRequest(this, parser, resolvedUrl, new TaskCallback(3, this, callback), new RequestErrorListener(this, context, iteration, parser, url, callback, 0));
                xmlRequest.charset = "UTF-8";
                xmlRequest.setRetryPolicy(new DefaultRetryPolicy(iteration==0?5000:20000, 1, 1.0f));
                requestState = 3;
                try {
                    if (requestQueue == null) {
                        requestQueue = Volley.newRequestQueue(context);
                    }
                } catch (java.lang.Throwable e) {
                    TraceLog.traceError("BsvRequest", "getRequestQueue", e);
                }
                requestQueue.add(xmlRequest);
                return true;
            } catch (java.lang.Throwable e) {
                TraceLog.traceError("BsvRequest", "getXmlObject " + url + " iteration=" + iteration, e);
                return false;
            }
        }
        TraceLog.traceError("BsvRequest", "getString wrong params" , null);
        return false;
    }

    /**
     * Decides whether a new fetch is needed. A queued request (state 3) counts as fresh unless
     * allowRepeat is set. Otherwise it is fresh only when cacheLifetime is positive and no more
     * than cacheLifetime ms have passed since startTime. With a lifetime of 60000, 30000 ms
     * elapsed gives false and 61000 ms gives true. Past the first check, a zero or negative
     * lifetime, or a startTime of 0, gives true.
     */
    public final boolean isStale(long cacheLifetime) {
        if ((requestState == 3) && !allowRepeat) return false;
        if (cacheLifetime > 0) {
            long delta = startTime == 0 ? -1 : (System.currentTimeMillis() - startTime);
            if ((delta >= 0) && (cacheLifetime >= delta)) return false;
        }
        return true;
    }

    /**
     * Resolves the URL for this iteration, stores it in url, stamps startTime and requestTime, and
     * writes one trace line with the request headers masked. Returns the resolved URL for the
     * caller's Volley request.
     */
    public final String prepareRequest(String url, Context context, String logTag, int iteration) {
        startTime = System.currentTimeMillis();
        String cookie = null;
        if (!TextUtils.isEmpty(cookie)) {
            addHeader("Cookie", cookie);
        }
        // Drops any earlier XML request, so xmlRequest afterwards refers only to what the caller
        // builds next.
        xmlRequest = null;
        // Kept in the field so that logSuccess and logError print the address actually requested,
        // not the template.
        String resolvedUrl = this.url = resolveUrl(iteration, context, url);
        requestTime = System.currentTimeMillis();
        String headersText;
        if (requestHeaders == null) {
            headersText = "Request" + " headers is null";
        } else if (requestHeaders.size() == 0) {
            headersText = "Request" + " headers is empty";
        } else {
            headersText = "Request" + " headers:";
            for (Object key : requestHeaders.keySet()) {
                String headerName = (String) key;
                String headerValue = (String) requestHeaders.get(key);
                // Unlike formatHeaders, request header names stay readable and only the value is
                // replaced, so "Authorization: Bearer x" is logged as "Authorization: ****".
                if (headerName != null && (headerName.toUpperCase().contains("TOKEN") || headerName.toLowerCase().contains("authorization"))) {
                    headerValue = "****";
                }
                headersText = headersText + "\nRequest: " + TraceLog.truncate(15000, headerName) + ": " + TraceLog.truncate(15000, headerValue);
            }
        }
        // RequestMethod is printed as 0, the value of Volley's Request.Method.GET; the iteration
        // appears only when it is above 0.
        TraceLog.logTrace("BsvRequest",  TraceLog.truncate(15000, logTag)  + " RequestMethod=" + 0 + " url=" +(this.url==null?"null":this.url) + (iteration>0?" iteration=" + iteration : "")+(TextUtils.isEmpty(cookie)?"":" params="+(cookie==null?"null":cookie))+" "+headersText);
        return resolvedUrl;
    }
}
