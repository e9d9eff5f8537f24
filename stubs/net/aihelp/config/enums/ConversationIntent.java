/* Stand-in for AIHelp's ConversationIntent (net.aihelp.config.enums): who answers the chat first. */
package net.aihelp.config.enums;

public enum ConversationIntent {
    BOT_SUPPORT
}
