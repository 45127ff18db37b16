package standin;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.issue.comments.CommentPermissionManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.plugin.issuetabpanel.AbstractIssueTabPanel;
import com.atlassian.jira.plugin.issuetabpanel.IssueTabPanelModuleDescriptor;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.sun.net.httpserver.HttpServer;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.ContainerResponseContext;
import jakarta.ws.rs.container.ContainerResponseFilter;

import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in host: does Jira's part in loading this plug-in, and no more. It reads the plug-in's
 * atlassian-plugin.xml, migrates its AO entities, builds its Spring context with the Jira
 * stand-ins as beans, runs its upgrade tasks, renders its Velocity resources, runs its webwork
 * action and serves its REST resources over HTTP. It holds a small in-memory Jira to try it on.
 * Sign-in is not rebuilt: the user named in a request's basic authentication is logged in.
 */
public class JiraHost implements AutoCloseable {

    private static final AtomicInteger DATABASES = new AtomicInteger();

    private final Document descriptor;
    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    private final VelocityEngine velocity = new VelocityEngine();
    private final Map<String, Object> workflowFactories = new HashMap<>();
    private I18nHelper i18n;
    private HttpServer server;

    private final UserManager userManager = new UserManager();
    private final ProjectManager projectManager = new ProjectManager();
    private final IssueManager issueManager = new IssueManager();
    private final CommentManager commentManager = new CommentManager();
    private final PermissionSchemeManager permissionSchemeManager = new PermissionSchemeManager();
    private final PermissionManager permissionManager = new PermissionManager(permissionSchemeManager);
    private final JiraAuthenticationContext authenticationContext = new JiraAuthenticationContext();
    private final ApplicationProperties applicationProperties = new ApplicationProperties();

    private JiraHost() throws Exception {
        descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(Thread.currentThread().getContextClassLoader().getResourceAsStream("atlassian-plugin.xml"));
        velocity.setProperty("resource.loaders", "class");
        velocity.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
        velocity.init();
    }

    /** Starts the small Jira, then loads the plug-in into it. */
    public static JiraHost boot() throws Exception {
        final JiraHost host = new JiraHost();
        host.seed();
        host.load();
        return host;
    }

    /** Users admin and fred, project DEMO with issue DEMO-1 and two comments, the default permission scheme. */
    private void seed() {
        final ApplicationUser admin = userManager.createUser("admin", "Administrator");
        userManager.createUser("fred", "Fred Normal");
        final Project project = projectManager.createProject("DEMO");
        final MutableIssue issue = issueManager.createIssue(project, new IssueType("10001"));
        commentManager.create(issue, admin, "First comment");
        commentManager.create(issue, admin, "Second comment");
        final var scheme = permissionSchemeManager.createScheme("Default Permission Scheme");
        permissionSchemeManager.createSchemeEntity(scheme, new SchemeEntity("applicationRole", "", ProjectPermissions.BROWSE_PROJECTS));
        permissionSchemeManager.createSchemeEntity(scheme, new SchemeEntity("user", admin.getUsername(), ProjectPermissions.ADMINISTER_PROJECTS));
    }

    private void load() throws Exception {
        final Element root = descriptor.getDocumentElement();
        final ClassLoader loader = Thread.currentThread().getContextClassLoader();
        i18n = new I18nHelper(ResourceBundle.getBundle(element(root, "resource", "name", "i18n").getAttribute("location"), java.util.Locale.ROOT, loader));

        // Each boot gets a new database name from the counter, so the plug-in's tables start empty
        // and no data or stored build number carries over from an earlier host.
        final ActiveObjects ao = new ActiveObjects("pincomments" + DATABASES.incrementAndGet());
        final NodeList entities = root.getElementsByTagName("entity");
        final Class<?>[] entityClasses = new Class<?>[entities.getLength()];
        for (int i = 0; i < entityClasses.length; i++) {
            entityClasses[i] = loader.loadClass(entities.item(i).getTextContent().trim());
        }
        migrate(ao, entityClasses);

        for (final Object component : new Object[]{ao, new EventPublisher(), new PluginLicenseManager(), i18n, userManager,
                projectManager, issueManager, commentManager, permissionSchemeManager, permissionManager,
                new CommentPermissionManager(permissionManager), authenticationContext, applicationProperties,
                new AvatarService(), new RendererManager(), new FieldLayoutManager(), new GlobalPermissionManager()}) {
            context.getBeanFactory().registerSingleton(component.getClass().getName(), component);
        }
        final String key = root.getAttribute("key");
        context.scan(key.substring(0, key.lastIndexOf('.')));
        context.refresh();
        ComponentAccessor.initialiseWorker(context::getBean);

        for (final String type : new String[]{"workflow-function", "workflow-validator"}) {
            final NodeList modules = root.getElementsByTagName(type);
            for (int i = 0; i < modules.getLength(); i++) {
                final Element module = (Element) modules.item(i);
                workflowFactories.put(module.getAttribute("key"), create(module.getAttribute("class")));
            }
        }
        final NodeList tabs = root.getElementsByTagName("issue-tabpanel");
        for (int i = 0; i < tabs.getLength(); i++) {
            final Element tab = (Element) tabs.item(i);
            final AbstractIssueTabPanel panel = (AbstractIssueTabPanel) context.getBean(loader.loadClass(tab.getAttribute("class")));
            panel.init(new IssueTabPanelModuleDescriptor((name, params) -> render(tab.getAttribute("key"), name, params)));
        }

        // Every upgrade task runs on each boot, in ascending build-number order. SAL instead
        // stores the plug-in's last build number and skips tasks at or below it.
        for (final PluginUpgradeTask task : context.getBeansOfType(PluginUpgradeTask.class).values().stream()
                .sorted(Comparator.comparingInt(PluginUpgradeTask::getBuildNumber)).toList()) {
            task.doUpgrade();
        }
    }

    @SuppressWarnings("unchecked")
    private static void migrate(final ActiveObjects ao, final Class<?>[] entityClasses) throws Exception {
        ao.migrate((Class<? extends net.java.ao.RawEntity<?>>[]) entityClasses);
    }

    /** The first element below the parent with this tag ("*" for any) whose attribute has this value, or null. */
    private static Element find(final Element parent, final String tag, final String attribute, final String value) {
        final NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            final Element element = (Element) nodes.item(i);
            if (value.equals(element.getAttribute(attribute))) {
                return element;
            }
        }
        return null;
    }

    private static Element element(final Element parent, final String tag, final String attribute, final String value) {
        final Element element = find(parent, tag, attribute, value);
        if (element == null) {
            throw new IllegalArgumentException(tag + " " + value);
        }
        return element;
    }

    /** A bean of the plug-in's context, or one of the Jira stand-ins. */
    public <T> T bean(final Class<T> type) {
        return context.getBean(type);
    }

    /** A new instance of a plug-in class, created through its context as the plug-in container does. */
    public Object create(final String className) throws ClassNotFoundException {
        return context.getAutowireCapableBeanFactory().createBean(Thread.currentThread().getContextClassLoader().loadClass(className));
    }

    /** The factory of a workflow-function or workflow-validator module, by module key. */
    public Object workflowFactory(final String moduleKey) {
        return workflowFactories.get(moduleKey);
    }

    /** A new post function or validator of a workflow module, from the class its descriptor names. */
    public Object workflowModule(final String moduleKey) throws ClassNotFoundException {
        final Element module = element(descriptor.getDocumentElement(), "*", "key", moduleKey);
        final NodeList classes = module.getElementsByTagName(module.getTagName().replace("workflow-", "") + "-class");
        return create(classes.item(0).getTextContent().trim());
    }

    /** Renders a module's Velocity resource with the given parameters and $i18n. */
    public String render(final String moduleKey, final String resourceName, final Map<String, ?> params) {
        final Element module = element(descriptor.getDocumentElement(), "*", "key", moduleKey);
        return renderTemplate(element(module, "resource", "name", resourceName).getAttribute("location"), params);
    }

    private String renderTemplate(final String location, final Map<String, ?> params) {
        final VelocityContext velocityContext = new VelocityContext(new HashMap<>(params));
        // The template sees only the given parameters and $i18n. Jira's own Velocity context also
        // supplies objects such as $baseurl, and a template that uses them gets the reference text
        // back unresolved here.
        velocityContext.put("i18n", i18n);
        final StringWriter out = new StringWriter();
        velocity.getTemplate(location.replaceFirst("^/", ""), "UTF-8").merge(velocityContext, out);
        return out.toString();
    }

    /**
     * Runs a webwork action as webwork does, for a URL such as
     * {@code /secure/Alias!command.jspa?name=value}: a new action from the plug-in's context, the
     * request's parameters bound through its setters, the command method, then the view of the
     * result rendered with $action, or the redirect followed. A result with no view comes back as
     * its name.
     */
    public String runAction(final String url, final Map<String, String> form) throws Exception {
        final String[] pathAndQuery = url.split("\\?", 2);
        final Map<String, String> params = new HashMap<>(form);
        if (pathAndQuery.length > 1) {
            for (final String pair : pathAndQuery[1].split("&")) {
                final String[] nameAndValue = pair.split("=", 2);
                params.put(nameAndValue[0], URLDecoder.decode(nameAndValue.length > 1 ? nameAndValue[1] : "", StandardCharsets.UTF_8));
            }
        }
        final String actionName = pathAndQuery[0].substring(pathAndQuery[0].lastIndexOf('/') + 1).replace(".jspa", "");
        final String[] aliasAndCommand = actionName.split("!", 2);
        final Element actionElement = element(descriptor.getDocumentElement(), "action", "alias", aliasAndCommand[0]);
        final JiraWebActionSupport action = (JiraWebActionSupport) create(actionElement.getAttribute("name"));
        // The request answers only getParameter, from the merged query and form values. Every
        // other request method gives null, where a servlet container would return the real
        // request's headers, session and so on.
        action.setHttpRequest((HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HttpServletRequest.class},
                (proxy, method, args) -> "getParameter".equals(method.getName()) ? params.get((String) args[0]) : null));
        for (final Map.Entry<String, String> param : params.entrySet()) {
            bind(action, param.getKey(), param.getValue());
        }
        final String command = aliasAndCommand.length > 1 ? aliasAndCommand[1] : null;
        final String result = command == null ? action.execute()
                : (String) action.getClass().getMethod("do" + Character.toUpperCase(command.charAt(0)) + command.substring(1)).invoke(action);
        // A redirect is followed inside the host, with no form values, and that action's page is
        // returned. Webwork would instead send the redirect to the browser as an HTTP response.
        if (action.getRedirectUrl() != null) {
            return runAction(action.getRedirectUrl(), Map.of());
        }
        final Element view = find(actionElement, "view", "name", result);
        return view == null ? result : renderTemplate(view.getTextContent().trim(), Map.of("action", action));
    }

    private static void bind(final Object action, final String name, final String value) throws Exception {
        final String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (final Method method : action.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                final Class<?> type = method.getParameterTypes()[0];
                // Only String and Long setters receive values, and an empty value gives a Long
                // setter null. A setter of any other type is passed over silently, whereas webwork
                // also converts parameters to types such as int and boolean.
                if (type == String.class) {
                    method.invoke(action, value);
                } else if (type == Long.class) {
                    method.invoke(action, value.isEmpty() ? null : Long.valueOf(value));
                }
            }
        }
    }

    /** Serves the plug-in's REST resources at http://localhost:port/jira/rest/path/version/; port 0 takes a free one. */
    public URI serve(final int port) {
        final Element rest = (Element) descriptor.getDocumentElement().getElementsByTagName("rest").item(0);
        final ResourceConfig config = new ResourceConfig().register(JacksonFeature.class).register(new SignIn());
        context.getBeansWithAnnotation(Path.class).values().forEach(config::register);
        final String restPath = "/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version") + "/";
        server = JdkHttpServerFactory.createHttpServer(URI.create("http://localhost:" + port + "/jira" + restPath), config);
        final String baseUrl = "http://localhost:" + server.getAddress().getPort() + "/jira";
        applicationProperties.setString("jira.baseurl", baseUrl);
        return URI.create(baseUrl + restPath);
    }

    /** The user named in the request's basic authentication is the logged-in user; no password is checked. */
    private final class SignIn implements ContainerRequestFilter, ContainerResponseFilter {
        @Override
        public void filter(final ContainerRequestContext request) {
            final String header = request.getHeaderString("Authorization");
            ApplicationUser user = null;
            if (header != null && header.startsWith("Basic ")) {
                final String credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
                user = userManager.getUserByName(credentials.split(":", 2)[0]);
            }
            authenticationContext.setLoggedInUser(user);
        }

        @Override
        public void filter(final ContainerRequestContext request, final ContainerResponseContext response) {
            authenticationContext.setLoggedInUser(null);
        }
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
        context.close();
    }

    public static void main(final String[] args) throws Exception {
        final JiraHost host = boot();
        final URI base = host.serve(Integer.getInteger("jira.port", 2990));
        System.out.println("The plug-in is served at " + base + " (issue DEMO-1, users admin and fred)");
        Thread.currentThread().join();
    }
}
