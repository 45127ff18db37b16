/*
 * Removes an issue's pin records just before Jira deletes the issue. afterPropertiesSet registers
 * the bean with the EventPublisher, and destroy unregisters it so the handler stops receiving
 * events once the bean is gone. On each IssuePreDeleteEvent the attachment pins and then the
 * comment pins for that issue id are deleted.
 */
package com.norrenix.pincomments.listeners;

import com.norrenix.pincomments.ao.services.PinAttachmentService;
import com.norrenix.pincomments.ao.services.PinCommentService;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.event.issue.IssuePreDeleteEvent;
import com.atlassian.plugin.spring.scanner.annotation.component.JiraComponent;
import com.atlassian.plugin.spring.scanner.annotation.imports.JiraImport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

@Component
public class PinMaintenanceListener implements DisposableBean, InitializingBean {
    private static final Logger logger = LoggerFactory.getLogger(PinMaintenanceListener.class);

    private EventPublisher eventPublisher;
    private PinAttachmentService pinAttachmentService;
    private PinCommentService pinCommentService;

    public PinMaintenanceListener(@JiraImport EventPublisher eventPublisher,
                                  @JiraComponent PinAttachmentService pinAttachmentService,
                                  @JiraComponent PinCommentService pinCommentService) {
        this.eventPublisher = eventPublisher;
        this.pinAttachmentService = pinAttachmentService;
        this.pinCommentService = pinCommentService;
    }

    @EventListener
    public void onIssueEvent(IssuePreDeleteEvent issueEvent) {
        try {
            // Attachment pins go first; if this call throws, the comment pins stay in place
            // because both calls share one try block.
            pinAttachmentService.deleteAllFromIssue(issueEvent.getIssue().getId());
            pinCommentService.deleteAllFromIssue(issueEvent.getIssue().getId());
        } catch (Exception e) {
            // The exception is logged with the issue and not rethrown.
            logger.error("Error removing pinned items from deleted issue {}", issueEvent.getIssue(), e);
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Without this registration the @EventListener method would never be invoked.
        eventPublisher.register(this);
    }

    @Override
    public void destroy() throws Exception {
        eventPublisher.unregister(this);
    }
}
