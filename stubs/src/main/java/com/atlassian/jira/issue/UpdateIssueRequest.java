// Stand-in for the host (Jira): how an issue update is made: whether mail is sent.
package com.atlassian.jira.issue;

public class UpdateIssueRequest {
    private final boolean sendMail;

    private UpdateIssueRequest(boolean sendMail) {
        this.sendMail = sendMail;
    }

    public boolean isSendMail() {
        return sendMail;
    }

    public static UpdateIssueRequestBuilder builder() {
        return new UpdateIssueRequestBuilder();
    }

    public static class UpdateIssueRequestBuilder {
        private boolean sendMail = true;

        public UpdateIssueRequestBuilder sendMail(boolean sendMail) {
            this.sendMail = sendMail;
            return this;
        }

        public UpdateIssueRequest build() {
            return new UpdateIssueRequest(sendMail);
        }
    }
}
