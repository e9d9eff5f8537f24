/* Stand-in for AIHelp's FaqConfig (net.aihelp.config): when to show the chat entry and the chat's config. */
package net.aihelp.config;

import net.aihelp.config.enums.ShowConversationMoment;

/**
 * Immutable holder of when to show the chat entry and of its ConversationConfig, set through
 * Builder; toString prints both, showing unset values as null.
 */
public class FaqConfig {
    public final ShowConversationMoment showConversationMoment;
    public final ConversationConfig conversationConfig;

    private FaqConfig(Builder builder) {
        showConversationMoment = builder.showConversationMoment;
        conversationConfig = builder.conversationConfig;
    }

    @Override
    public String toString() {
        return "showConversation=" + showConversationMoment + " " + conversationConfig;
    }

    public static class Builder {
        private ShowConversationMoment showConversationMoment;
        private ConversationConfig conversationConfig;

        public Builder setShowConversationMoment(ShowConversationMoment moment) {
            showConversationMoment = moment;
            return this;
        }

        public Builder setConversationConfig(ConversationConfig config) {
            conversationConfig = config;
            return this;
        }

        public FaqConfig build() {
            return new FaqConfig(this);
        }
    }
}
