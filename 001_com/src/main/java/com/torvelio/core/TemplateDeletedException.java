/*
 * Checked exception carrying the deleted template, whose toString appends it to a fixed message.
 */
package com.torvelio.core;

public class TemplateDeletedException extends Exception {
    public TemplateHolder m_Template;

    public TemplateDeletedException(TemplateHolder template) {
        m_Template = template;
    }

    public String toString() {
        return "Template deleted: " + m_Template;
    }
}
