/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk;

/** Which e-mail the cloud sends for sign-up or password reset. */
public class AylaEmailTemplate {
    String subject;
    String templateId;
    String bodyHtml;

    public void setEmailSubject(String subject) {
        this.subject = subject;
    }

    public void setEmailTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setEmailBodyHtml(String bodyHtml) {
        this.bodyHtml = bodyHtml;
    }
}
