/* Stand-in for AIHelp's ConversationConfig (net.aihelp.config): chat intent and story node, built by Builder. */
package net.aihelp.config;

import net.aihelp.config.enums.ConversationIntent;

/**
 * Immutable holder of a chat intent and story node, filled only through Builder; fields left unset
 * on the builder stay null.
 */
public class ConversationConfig {
    public final ConversationIntent conversationIntent;
    public final String storyNode;

    private ConversationConfig(Builder builder) {
        conversationIntent = builder.conversationIntent;
        storyNode = builder.storyNode;
    }

    @Override
    public String toString() {
        return "intent=" + conversationIntent + " storyNode=" + storyNode;
    }

    public static class Builder {
        private ConversationIntent conversationIntent;
        private String storyNode;

        public Builder setConversationIntent(ConversationIntent intent) {
            conversationIntent = intent;
            return this;
        }

        public Builder setStoryNode(String storyNode) {
            this.storyNode = storyNode;
            return this;
        }

        public ConversationConfig build() {
            return new ConversationConfig(this);
        }
    }
}
