// Stand-in for the host (Jira): the start. It does Jira's part for the plugin, and no more: opens the
// embedded database and the ActiveObjects facade, creates the Spring context with the host's services
// and the plugin's components, delivers the lifecycle events, serves one request as a named user
// (a REST call or a web action, as the plugin's descriptor declares them), and stops the plugin.
package host;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.sal.api.lifecycle.LifecycleAware;
import com.atlassian.scheduler.SchedulerService;

import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;
import javax.xml.parsers.DocumentBuilderFactory;

import net.java.ao.DisposableDataSource;
import net.java.ao.EntityManager;
import net.java.ao.EntityManagerConfiguration;
import net.java.ao.RawEntity;
import net.java.ao.SchemaConfiguration;
import net.java.ao.DefaultSchemaConfiguration;
import net.java.ao.atlassian.AtlassianFieldNameConverter;
import net.java.ao.atlassian.AtlassianIndexNameConverter;
import net.java.ao.atlassian.AtlassianSequenceNameConverter;
import net.java.ao.atlassian.AtlassianTableNameConverter;
import net.java.ao.atlassian.AtlassianTriggerNameConverter;
import net.java.ao.atlassian.AtlassianUniqueNameConverter;
import net.java.ao.db.H2DatabaseProvider;
import net.java.ao.schema.FieldNameConverter;
import net.java.ao.schema.IndexNameConverter;
import net.java.ao.schema.NameConverters;
import net.java.ao.schema.SequenceNameConverter;
import net.java.ao.schema.TableNameConverter;
import net.java.ao.schema.TriggerNameConverter;
import net.java.ao.schema.UniqueNameConverter;
import net.java.ao.schema.info.CachingEntityInfoResolverFactory;
import net.java.ao.schema.info.EntityInfoResolverFactory;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.introspect.JacksonAnnotationIntrospector;
import org.codehaus.jackson.xc.JaxbAnnotationIntrospector;
import org.h2.jdbcx.JdbcDataSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import webwork.action.ActionContext;
import webwork.action.ActionSupport;
import webwork.util.BeanUtil;

public class PluginHost implements AutoCloseable {
    public static final String PLUGIN_KEY = "pl.com.tt.apdc.vacation-manager";
    public static final String CONTEXT_PATH = "/jira";
    private static final Logger LOG = Logger.getLogger(PluginHost.class);

    private final Document descriptor;
    private final EntityManager entityManager;
    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    private final ObjectMapper json = new ObjectMapper();
    private final VelocityEngine velocity = new VelocityEngine();
    private final Map<String, Object> session = new HashMap<>();

    /** Boots the plugin on the database at the JDBC url (H2). */
    public PluginHost(String jdbcUrl) throws Exception {
        try (InputStream in = PluginHost.class.getResourceAsStream("/atlassian-plugin.xml")) {
            descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL(jdbcUrl);
        entityManager = new EntityManager(new H2DatabaseProvider(disposable(dataSource)), aoConfiguration());
        entityManager.migrate(entities());

        Properties texts = new Properties();
        for (Element resource : elements(descriptor.getDocumentElement(), "resource")) {
            if ("i18n".equals(resource.getAttribute("type"))) {
                try (InputStream in = PluginHost.class.getResourceAsStream(
                        "/" + resource.getAttribute("location").replace('.', '/') + ".properties")) {
                    texts.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
                }
            }
        }
        context.registerBean(ActiveObjects.class, () -> new ActiveObjects(entityManager));
        context.registerBean(I18nHelper.class, () -> new I18nHelper(texts));
        context.scan("com.atlassian", "org.ofbiz", "pl.com.tt.apdc.vacationmanager");
        context.refresh();
        ComponentAccessor.setBeanFactory(context);
        LOG.info("Plugin " + PLUGIN_KEY + ": " + context.getBeanDefinitionCount() + " components");

        context.getBeansOfType(LifecycleAware.class).values().forEach(LifecycleAware::onStart);
        context.getBean(EventPublisher.class).publish(new PluginEnabledEvent(() -> PLUGIN_KEY));

        json.setAnnotationIntrospector(new org.codehaus.jackson.map.AnnotationIntrospector.Pair(
                new JaxbAnnotationIntrospector(), new JacksonAnnotationIntrospector()));
        json.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        velocity.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.Log4JLogChute");
        velocity.setProperty("runtime.log.logsystem.log4j.logger", "velocity");
        velocity.setProperty("resource.loader", "class");
        velocity.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        velocity.init();
    }

    private EntityManagerConfiguration aoConfiguration() {
        return new EntityManagerConfiguration() {
            public boolean useWeakCache() {
                return true;
            }

            public NameConverters getNameConverters() {
                return new NameConvertersImpl();
            }

            public SchemaConfiguration getSchemaConfiguration() {
                return new DefaultSchemaConfiguration();
            }

            public EntityInfoResolverFactory getEntityInfoResolverFactory() {
                return new CachingEntityInfoResolverFactory();
            }
        };
    }

    /** The converters of Jira's ActiveObjects: AO_<hash>_ table prefixes, upper-case column names. */
    private static class NameConvertersImpl implements NameConverters {
        public TableNameConverter getTableNameConverter() {
            // Jira's ActiveObjects derives the table prefix from an MD5 digest of the plugin key.
            // This host takes the first six hex digits of String.hashCode instead, so its table
            // names need not match the ones Jira creates.
            return new AtlassianTableNameConverter(name -> "AO_" + Integer.toHexString(PLUGIN_KEY.hashCode()).toUpperCase().substring(0, 6) + "_" + name);
        }

        public FieldNameConverter getFieldNameConverter() {
            return new AtlassianFieldNameConverter();
        }

        public SequenceNameConverter getSequenceNameConverter() {
            return new AtlassianSequenceNameConverter();
        }

        public TriggerNameConverter getTriggerNameConverter() {
            return new AtlassianTriggerNameConverter();
        }

        public IndexNameConverter getIndexNameConverter() {
            return new AtlassianIndexNameConverter();
        }

        public UniqueNameConverter getUniqueNameConverter() {
            return new AtlassianUniqueNameConverter();
        }
    }

    private static DisposableDataSource disposable(DataSource dataSource) {
        return (DisposableDataSource) Proxy.newProxyInstance(PluginHost.class.getClassLoader(),
                new Class<?>[]{DisposableDataSource.class}, (proxy, method, args) ->
                        method.getName().equals("dispose") ? null : method.invoke(dataSource, args));
    }

    @SuppressWarnings("unchecked")
    private Class<? extends RawEntity<?>>[] entities() throws ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        for (Element ao : elements(descriptor.getDocumentElement(), "ao")) {
            for (Element entity : elements(ao, "entity")) {
                classes.add(Class.forName(entity.getTextContent().trim()));
            }
        }
        return classes.toArray(new Class[0]);
    }

    private static List<Element> elements(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    /** The host's or plugin's component of that type. */
    public <T> T getComponent(Class<T> type) {
        return context.getBean(type);
    }

    /** A new plugin object of that class, its constructor autowired as Jira creates plugin modules. */
    public <T> T create(Class<T> type) {
        return context.getAutowireCapableBeanFactory().createBean(type);
    }

    /** Logs the named user in (null: anonymous) for the requests that follow. */
    public void login(String userName) {
        getComponent(JiraAuthenticationContext.class).setLoggedInUser(
                userName == null ? null : getComponent(UserManager.class).getUserByName(userName));
    }

    /** What a REST call answered: its status and entity written as JSON (a String entity as it is). */
    public static class RestResult {
        public final int status;
        public final String entity;

        RestResult(int status, String entity) {
            this.status = status;
            this.entity = entity;
        }

        @Override
        public String toString() {
            return status + (entity == null ? "" : " " + entity);
        }
    }

    /** Serves a REST call: a path under the descriptor's REST module, with its query and JSON body. */
    public RestResult rest(String method, String pathAndQuery, String body) throws Exception {
        Element module = elements(descriptor.getDocumentElement(), "rest").get(0);
        String base = "/rest" + module.getAttribute("path") + "/" + module.getAttribute("version");
        String path = pathAndQuery.split("\\?", 2)[0];
        Map<String, String> query = new HashMap<>();
        if (pathAndQuery.contains("?")) {
            for (String pair : pathAndQuery.split("\\?", 2)[1].split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        for (Element pkg : elements(module, "package")) {
            for (Class<?> resource : restResources(pkg.getTextContent().trim())) {
                String classPath = base + resource.getAnnotation(Path.class).value();
                for (Method m : resource.getMethods()) {
                    Path sub = m.getAnnotation(Path.class);
                    // Paths are compared as whole literal strings, so a @Path holding a template
                    // such as {id} never matches; Jersey binds such segments to @PathParam
                    // arguments.
                    if ((classPath + (sub == null ? "" : sub.value())).equals(path) && httpMethod(m).equals(method)) {
                        Object[] args = new Object[m.getParameterCount()];
                        Parameter[] params = m.getParameters();
                        for (int i = 0; i < args.length; i++) {
                            QueryParam qp = params[i].getAnnotation(QueryParam.class);
                            // Each parameter without @QueryParam receives the whole body read as
                            // JSON, or null when there is no body. Jersey instead gives
                            // @PathParam, @FormParam and @Context parameters their own values.
                            args[i] = qp != null ? convert(query.get(qp.value()), params[i].getType())
                                    : body == null ? null : json.readValue(body, params[i].getType());
                        }
                        Response response = (Response) m.invoke(create(resource), args);
                        Object entity = response.getEntity();
                        return new RestResult(response.getStatus(),
                                entity == null || entity instanceof String ? (String) entity : json.writeValueAsString(entity));
                    }
                }
            }
        }
        // A known path called with another HTTP method also gives 404 here, where JAX-RS answers
        // 405.
        return new RestResult(404, null);
    }

    private static List<Class<?>> restResources(String pkg) throws ClassNotFoundException {
        org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider scanner =
                new org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new org.springframework.core.type.filter.AnnotationTypeFilter(Path.class));
        List<Class<?>> classes = new ArrayList<>();
        for (org.springframework.beans.factory.config.BeanDefinition bd : scanner.findCandidateComponents(pkg)) {
            classes.add(Class.forName(bd.getBeanClassName()));
        }
        return classes;
    }

    private static String httpMethod(Method m) {
        return m.isAnnotationPresent(GET.class) ? "GET" : m.isAnnotationPresent(POST.class) ? "POST"
                : m.isAnnotationPresent(PUT.class) ? "PUT" : m.isAnnotationPresent(DELETE.class) ? "DELETE" : "";
    }

    /**
     * Only String, Integer, Long and Boolean are converted. Any other type, primitives included,
     * is handed the raw string, where Jersey converts primitives and any type with a String
     * constructor or valueOf.
     */
    private static Object convert(String value, Class<?> type) {
        if (value == null || type == String.class) {
            return value;
        }
        return type == Integer.class ? Integer.valueOf(value) : type == Long.class ? Long.valueOf(value)
                : type == Boolean.class ? Boolean.valueOf(value) : value;
    }

    /** What a web action answered: its result, the redirect it sent, and the view rendered for the result. */
    public static class ActionResult {
        public final String result;
        public final String redirect;
        public final String view;
        public final Object action;

        ActionResult(String result, String redirect, String view, Object action) {
            this.result = result;
            this.redirect = redirect;
            this.view = view;
            this.action = action;
        }

        @Override
        public String toString() {
            return "result: " + result + (redirect == null ? "" : "\nredirect: " + redirect) + (view == null ? "" : "\n" + view);
        }
    }

    /** A web action made ready for a request: created, its context set and its parameters bound. */
    public class ActionRequest {
        public final ActionSupport action;
        private final Element element;
        private final String command;
        private String redirect;

        ActionRequest(Element element, String command, ActionSupport action) {
            this.element = element;
            this.command = command;
            this.action = action;
        }

        /** The redirect the action sent, if any. */
        public String redirect() {
            return redirect;
        }

        /**
         * Runs the action as webwork does, and renders the descriptor's view for its result. A method
         * marked RequiresXsrfCheck runs only when the request's atl_token is the session's form token.
         */
        public ActionResult execute() throws Exception {
            String[] token = (String[]) ActionContext.getParameters().get("atl_token");
            if (requiresXsrfCheck(action.getClass(), command == null ? "doExecute" : "do" + command)
                    && (token == null || !token[0].equals(((JiraWebActionSupport) action).getXsrfToken()))) {
                return new ActionResult("securitybreach", null, null, action);
            }
            if (command != null) {
                action.setCommand(command);
            }
            String result = action.execute();
            String view = null;
            for (Element v : elements(element, "view")) {
                if (v.getAttribute("name").equals(result) && redirect == null) {
                    view = render(v.getTextContent().trim(), Map.of("action", action));
                }
            }
            return new ActionResult(result, redirect, view, action);
        }
    }

    private static boolean requiresXsrfCheck(Class<?> type, String method) {
        for (; type != null; type = type.getSuperclass()) {
            for (Method m : type.getDeclaredMethods()) {
                if (m.getName().equalsIgnoreCase(method) && m.getParameterCount() == 0) {
                    return m.isAnnotationPresent(RequiresXsrfCheck.class);
                }
            }
        }
        return false;
    }

    /** Serves a web action: see {@link #prepare}. */
    public ActionResult action(String aliasAndCommand, Map<String, String[]> parameters, Map<String, String> headers) throws Exception {
        return prepare(aliasAndCommand, parameters, headers).execute();
    }

    /**
     * Prepares a web action by its alias in the descriptor's webwork1 module, with an optional
     * "!command", request parameters and headers, as /secure/alias.jspa.
     */
    public ActionRequest prepare(String aliasAndCommand, Map<String, String[]> parameters, Map<String, String> headers) throws Exception {
        String[] aliasCommand = aliasAndCommand.split("!", 2);
        Element actionElement = null;
        for (Element a : elements(descriptor.getDocumentElement(), "action")) {
            if (a.getAttribute("alias").equals(aliasCommand[0])) {
                actionElement = a;
            }
        }
        if (actionElement == null) {
            throw new IllegalArgumentException("No action with alias " + aliasCommand[0]);
        }
        ActionSupport action = (ActionSupport) create(Class.forName(actionElement.getAttribute("name")));
        ActionRequest request = new ActionRequest(actionElement, aliasCommand.length > 1 ? aliasCommand[1] : null, action);
        ActionContext.setContext(new ActionContext());
        ActionContext.setRequest(proxy(HttpServletRequest.class, (method, args) -> {
            switch (method) {
                case "getHeader":
                    // The header name is lower-cased before lookup, so only lower-case keys in the
                    // headers map are ever found; a servlet container matches header names
                    // regardless of case.
                    return headers.get(((String) args[0]).toLowerCase());
                case "getContextPath":
                    return CONTEXT_PATH;
                case "getRequestURI":
                    return CONTEXT_PATH + "/secure/" + aliasAndCommand + ".jspa";
                case "getParameter":
                    String[] values = parameters.get((String) args[0]);
                    return values == null ? null : values[0];
                // Any other request method answers null, or false or 0 through proxy() for boolean
                // and int results, so getParameterMap, getSession and the like carry nothing from
                // this request.
                default:
                    return null;
            }
        }));
        ActionContext.setResponse(proxy(HttpServletResponse.class, (method, args) -> {
            // Only sendRedirect is recorded; status codes, headers and written output are dropped.
            if (method.equals("sendRedirect")) {
                request.redirect = (String) args[0];
            }
            return null;
        }));
        ActionContext.setSession(session);
        ActionContext.setParameters(new HashMap<>(parameters));
        BeanUtil.setProperties(parameters, action);
        return request;
    }

    /** Renders a Velocity view of the plugin with the given objects and $i18n. */
    public String render(String template, Map<String, Object> objects) {
        // A view's context holds only the given objects plus $i18n, fewer than the helpers Jira
        // supplies to its views.
        VelocityContext vc = new VelocityContext(new HashMap<>(objects));
        vc.put("i18n", getComponent(I18nHelper.class));
        StringWriter out = new StringWriter();
        velocity.mergeTemplate(template.startsWith("/") ? template.substring(1) : template, "UTF-8", vc, out);
        return out.toString();
    }

    private interface Handler {
        Object handle(String method, Object[] args) throws Exception;
    }

    private static <T> T proxy(Class<T> type, Handler handler) {
        return type.cast(Proxy.newProxyInstance(PluginHost.class.getClassLoader(), new Class<?>[]{type},
                (p, m, args) -> {
                    Object value = handler.handle(m.getName(), args);
                    if (value == null && m.getReturnType() == boolean.class) {
                        return false;
                    }
                    return value == null && m.getReturnType() == int.class ? 0 : value;
                }));
    }

    /** Fires the scheduler's scheduled jobs, as the host does at their time. */
    public List<?> fireScheduledJobs() {
        // SchedulerService fires every scheduled job whose runner is registered, all at once and
        // whatever its cron expression, where Jira fires each job at the times its schedule names.
        return getComponent(SchedulerService.class).fireScheduledJobs();
    }

    /** Stops the plugin: Spring destroys its components. */
    @Override
    public void close() throws SQLException {
        // Only Spring's shutdown runs here; LifecycleAware.onStop, which SAL calls when the plugin
        // stops, is not called.
        context.close();
        entityManager.getProvider().dispose();
    }

    /**
     * Usage: [--user NAME] rest METHOD PATH [JSON]
     *      | [--user NAME] action ALIAS[!command] [name=value ...]
     *      | [--user NAME] fire-jobs
     * The database lives in target/host-db, so that runs share their state.
     */
    public static void main(String[] args) throws Exception {
        List<String> list = new ArrayList<>(Arrays.asList(args));
        String user = null;
        if (list.size() > 1 && list.get(0).equals("--user")) {
            user = list.remove(1);
            list.remove(0);
        }
        try (PluginHost host = new PluginHost("jdbc:h2:file:./target/host-db/vacation-manager")) {
            host.login(user);
            switch (list.isEmpty() ? "" : list.get(0)) {
                case "rest":
                    System.out.println(host.rest(list.get(1), list.get(2), list.size() > 3 ? list.get(3) : null));
                    break;
                case "action":
                    Map<String, String[]> params = new LinkedHashMap<>();
                    for (String p : list.subList(2, list.size())) {
                        String[] kv = p.split("=", 2);
                        params.merge(kv[0], new String[]{kv.length > 1 ? kv[1] : ""}, (a, b) -> {
                            String[] all = Arrays.copyOf(a, a.length + 1);
                            all[a.length] = b[0];
                            return all;
                        });
                    }
                    System.out.println(host.action(list.get(1), params, Map.of()));
                    break;
                case "fire-jobs":
                    System.out.println("fired: " + host.fireScheduledJobs());
                    break;
                default:
                    System.out.println("Usage: [--user NAME] rest METHOD PATH [JSON] | action ALIAS[!command] [name=value ...] | fire-jobs");
            }
        }
    }
}
