/* Stand-in for AIHelp's ShowConversationMoment (net.aihelp.config.enums): when the FAQ shows the chat entry. */
package net.aihelp.config.enums;

public enum ShowConversationMoment {
    ALWAYS
}
