/*
 * Drives the plug-in's Jira modules directly through host beans and workflow factories rather than
 * over HTTP: issue tab, last-comment field, JQL functions, post-function, validator, project
 * settings action and Velocity screens. Every test installs a valid licence at some point, several
 * only after checking what the unlicensed module does.
 */
package com.norrenix.pincomments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrenix.pincomments.ao.services.PinCommentService;
import com.norrenix.pincomments.ao.services.ProjectConfigService;
import com.norrenix.pincomments.customfields.LastCommentCF;
import com.norrenix.pincomments.jql.IssuesWithPinnedCommentsByUserJQL;
import com.norrenix.pincomments.jql.IssuesWithPinnedCommentsJQL;
import com.norrenix.pincomments.tabs.TabController;
import com.norrenix.pincomments.vo.PinCommentVO;
import com.norrenix.pincomments.vo.ProjectConfigVO;
import com.norrenix.pincomments.workflow.postfunctions.PinCommentPostfunction;
import com.norrenix.pincomments.workflow.validators.RequiredPinValidator;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.jql.operand.QueryLiteral;
import com.atlassian.jira.jql.query.QueryCreationContext;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.query.operand.FunctionOperand;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.basic.BasicWorkflowContext;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;
import com.opensymphony.workflow.loader.ValidatorDescriptor;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ModuleJobsTest extends HostedPlugin {

    private ApplicationUser user(final String name) {
        return host.bean(UserManager.class).getUserByName(name);
    }

    private PinCommentService pins() {
        return host.bean(PinCommentService.class);
    }

    /**
     * Sorting makes the assertions independent of the order a JQL function returns its keys in.
     */
    private static List<String> keys(final List<QueryLiteral> literals) {
        return literals.stream().map(QueryLiteral::getStringValue).sorted().toList();
    }

    /** The descriptor args a workflow factory stores from a submitted form. */
    @SuppressWarnings("unchecked")
    private <D extends AbstractDescriptor> D configure(final String moduleKey, final D descriptor, final Map<String, Object> form) {
        // Function and validator descriptors each keep their own args map with no shared getter,
        // hence the branch; any other descriptor type fails the cast.
        final Map<String, Object> args = (Map<String, Object>) (descriptor instanceof FunctionDescriptor f ? f.getArgs() : ((ValidatorDescriptor) descriptor).getArgs());
        // Form values arrive as String arrays, as a submitted form supplies them, and the
        // factory's result is merged into the descriptor's args.
        args.putAll(((AbstractWorkflowPluginFactory) host.workflowFactory(moduleKey)).getDescriptorParams(form));
        return descriptor;
    }

    @Test
    void theTabShowsThePinnedCommentsWithTheProjectsCategoryNames() {
        final ProjectConfigVO names = new ProjectConfigVO();
        names.setProjectId(issue.getProjectId());
        names.setRedc("Urgent");
        names.setYellowc("Soon");
        names.setGreenc("Done");
        names.setDefaultc("Plain");
        host.bean(ProjectConfigService.class).create(names);
        final MutableIssue other = issueWithComment("Not on this issue");
        // The test expects ids 10200 and 10201 to be DEMO-1's own comments, whose texts the tab
        // must show.
        pins().create(10200L, issue.getId(), "admin");
        pins().create(10201L, issue.getId(), "fred");
        pins().create(lastComment(other).getId(), other.getId(), "admin");
        // The first row's ID is the pin to recolour, leaving one red pin and one with no colour
        // set, shown under the default name.
        pins().updateColor(pins().findByCommentId(10201L)[0].getID(), issue.getId(), "red");
        final TabController tab = host.bean(TabController.class);

        // Without a licence the panel is hidden even for admin, and it turns visible once a valid
        // licence is installed.
        assertFalse(tab.showPanel(issue, user("admin")));
        license(null);
        assertTrue(tab.showPanel(issue, user("admin")));
        logIn("admin");
        final String html = tab.getActions(issue, user("admin")).get(0).getHtml();

        // The third argument is the failure message, so a failing check prints the whole tab HTML.
        assertTrue(html.contains("First comment") && html.contains("Second comment"), html);
        assertTrue(html.contains("Urgent") && html.contains("Plain"), html);
        // Another issue's pin must not leak in, and the yellow name must be absent because no pin
        // here is yellow.
        assertFalse(html.contains("Not on this issue") || html.contains("Soon"), html);
    }

    @Test
    void theLastCommentFieldShowsTheIssuesLastComment() {
        final LastCommentCF field = host.bean(LastCommentCF.class);
        final CustomField customField = new CustomField("customfield_10100");
        // Created last, fred's comment becomes the issue's last comment, and its markup must come
        // back escaped.
        host.bean(com.atlassian.jira.issue.comments.CommentManager.class).create(issue, user("fred"), "Last <b>word</b>");

        // The raw value is HTML-escaped even without a licence; only the rendered view shows the
        // licence message.
        assertEquals("Last &lt;b&gt;word&lt;/b&gt;", field.getValueFromIssue(customField, issue));
        assertTrue(host.render("last-comment-cf", "view", field.getVelocityParameters(issue, customField, null))
                .contains("This app has no valid licence."));
        license(null);
        final String html = host.render("last-comment-cf", "view", field.getVelocityParameters(issue, customField, null));
        assertTrue(html.contains("Fred Normal") && html.contains("Last &lt;b&gt;word&lt;/b&gt;"), html);
    }

    @Test
    void issuesWithPinnedCommentsListsEveryIssueWithAPin() {
        license(null);
        final MutableIssue other = issueWithComment("Other");
        // An issue with a comment but no pin must stay out of the result.
        issueWithComment("Never pinned");
        pins().create(10200L, issue.getId(), "admin");
        pins().create(10201L, issue.getId(), "admin");
        pins().create(lastComment(other).getId(), other.getId(), "fred");
        final IssuesWithPinnedCommentsJQL function = host.bean(IssuesWithPinnedCommentsJQL.class);

        // Two pins on DEMO-1 still give one DEMO-1 key, and the expected list is in sorted order.
        assertEquals(List.of("DEMO-1", other.getKey()),
                keys(function.getValues(new QueryCreationContext(user("admin")), new FunctionOperand("issuesWithPinnedComments"), null)));
        assertTrue(function.validate(user("admin"), new FunctionOperand("issuesWithPinnedComments"), null).getErrorMessages().isEmpty());
        // No arguments validate cleanly, while two give an error.
        assertFalse(function.validate(user("admin"), new FunctionOperand("issuesWithPinnedComments", "a", "b"), null).getErrorMessages().isEmpty());
    }

    @Test
    void issuesWithPinnedCommentsByUserTakesTheArgumentElseTheSearcher() {
        license(null);
        final MutableIssue other = issueWithComment("Other");
        pins().create(10200L, issue.getId(), "admin");
        pins().create(lastComment(other).getId(), other.getId(), "fred");
        final IssuesWithPinnedCommentsByUserJQL function = host.bean(IssuesWithPinnedCommentsByUserJQL.class);
        final QueryCreationContext searcher = new QueryCreationContext(user("admin"));

        // With a user argument only that user's pins count, so fred's single pin yields just the
        // other issue.
        assertEquals(List.of(other.getKey()), keys(function.getValues(searcher, new FunctionOperand("issuesWithPinnedCommentsByUser", "fred"), null)));
        // Without an argument the searcher from the query context is used, admin here, who pinned
        // only on DEMO-1.
        assertEquals(List.of("DEMO-1"), keys(function.getValues(searcher, new FunctionOperand("issuesWithPinnedCommentsByUser"), null)));
        // An unknown user name fails validation with exactly one message.
        assertEquals(List.of("User not found"), List.copyOf(
                function.validate(user("admin"), new FunctionOperand("issuesWithPinnedCommentsByUser", "nobody"), null).getErrorMessages()));
    }

    @Test
    void thePostFunctionPinsTheLastCommentOnceWithItsCategory() throws Exception {
        license(null);
        // The post-function reads the issue and the workflow context from transientVars, and the
        // context supplies fred as the pinning user.
        final Map<String, Object> transientVars = Map.of("issue", issue, "context", new BasicWorkflowContext("fred"));
        final PinCommentPostfunction function = (PinCommentPostfunction) host.workflowModule("pin-last-comment");

        function.execute(transientVars, configure("pin-last-comment", new FunctionDescriptor(), Map.of("category", new String[]{"red"})).getArgs(), null);
        // Running twice on the same last comment keeps one pin, and the second run's colour
        // replaces the first: red, then green.
        function.execute(transientVars, configure("pin-last-comment", new FunctionDescriptor(), Map.of("category", new String[]{"green"})).getArgs(), null);

        final List<PinCommentVO> pinned = pins().getCommentsByIssueId(issue.getId());
        assertEquals(1, pinned.size());
        assertEquals(lastComment(issue).getId(), pinned.get(0).getCommentId());
        assertEquals("green", pinned.get(0).getColor());
        assertEquals("fred", pinned.get(0).getUserName());
    }

    @Test
    void theValidatorRequiresAPinnedCommentWhenConfigured() throws Exception {
        license(null);
        // requiredPin TRUE turns the check on, and message becomes the text of the refusal.
        final Map<?, ?> args = configure("required-pin", new ValidatorDescriptor(),
                Map.of("requiredPin", new String[]{"TRUE"}, "message", new String[]{"Pin a comment first"})).getArgs();
        final RequiredPinValidator validator = (RequiredPinValidator) host.workflowModule("required-pin");

        // With no pin on DEMO-1 the validator throws with the configured message; after one pin it
        // returns normally.
        final InvalidInputException refused = assertThrows(InvalidInputException.class, () -> validator.validate(Map.of("issue", issue), args, null));
        assertEquals("Pin a comment first", refused.getMessage());
        pins().create(10200L, issue.getId(), "admin");
        validator.validate(Map.of("issue", issue), args, null);
    }

    @Test
    void projectSettingsShowAndSaveTheCategoryNamesForAdministratorsOnly() throws Exception {
        license(null);
        logIn("admin");
        // The !default command opens the form, filled with the built-in names Red and Default
        // since DEMO has none saved.
        final String form = host.runAction("/secure/PinCommentsProjectConfigAction!default.jspa?projectKey=DEMO", Map.of());
        assertTrue(form.contains("name=\"redc\" value=\"Red\"") && form.contains("name=\"defaultc\" value=\"Default\""), form);

        // Posting without !default saves: the four names plus project id and key are sent, and the
        // response shows and stores the new names.
        final String saved = host.runAction("/secure/PinCommentsProjectConfigAction.jspa", Map.of("redc", "Urgent", "yellowc", "Soon",
                "greenc", "Done", "defaultc", "Plain", "projectId", issue.getProjectId().toString(), "projectKey", "DEMO"));
        assertTrue(saved.contains("name=\"redc\" value=\"Urgent\"") && saved.contains("name=\"defaultc\" value=\"Plain\""), saved);
        assertEquals("Urgent", host.bean(ProjectConfigService.class).findByProjectId(issue.getProjectId()).getRedc());

        logIn("fred");
        // A non-administrator gets the securitybreach result string instead of the form.
        assertEquals("securitybreach", host.runAction("/secure/PinCommentsProjectConfigAction!default.jspa?projectKey=DEMO", Map.of()));
    }

    private String screen(final String moduleKey, final String screen, final AbstractDescriptor descriptor) {
        // The factory builds the named screen's parameters from the descriptor, and the host
        // renders that screen's template with them.
        return host.render(moduleKey, screen, ((AbstractWorkflowPluginFactory) host.workflowFactory(moduleKey)).getVelocityParams(screen, descriptor));
    }

    @Test
    void everyScreenRendersWithoutUnresolvedReferences() throws Exception {
        final FunctionDescriptor function = configure("pin-last-comment", new FunctionDescriptor(), Map.of("category", new String[]{"yellow"}));
        final ValidatorDescriptor validator = configure("required-pin", new ValidatorDescriptor(),
                Map.of("requiredPin", new String[]{"FALSE"}, "message", new String[]{"No pins here"}));
        for (final String screen : List.of("input-parameters", "edit-parameters", "view")) {
            final String postFunctionHtml = screen("pin-last-comment", screen, function);
            final String validatorHtml = screen("required-pin", screen, validator);
            // Velocity leaves an unresolved reference in the output with its dollar sign, so any $
            // marks a missing parameter.
            assertFalse(postFunctionHtml.contains("$") || validatorHtml.contains("$"), postFunctionHtml + validatorHtml);
        }
        // The view screen must show the configured category, yellow, as Yellow.
        assertTrue(screen("pin-last-comment", "view", function).contains("Yellow"));
        assertTrue(screen("required-pin", "edit-parameters", validator).contains("No pins here"));
        license(null);
        logIn("admin");
        // With nothing pinned on DEMO-1 the tab shows its empty-state text.
        final String emptyTab = host.bean(TabController.class).getActions(issue, user("admin")).get(0).getHtml();
        assertTrue(emptyTab.contains("No comments are pinned in this issue."), emptyTab);
    }
}
