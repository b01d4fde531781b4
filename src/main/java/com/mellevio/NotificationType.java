package com.mellevio;

public enum NotificationType {
  // we are using this values for switch/case statements
  // WARNING: need to manually update cases in switch statements
  TEST("test"),
  NEW_CHAT_REQUEST("chat.newChatRequest"),
  MESSAGE_FROM_VISITOR("chat.messageFromVisitor"),
  INCOMING_VISITOR("chat.incoming_visitor"),
  CHAT_TRANSFERRED("chat.chat_transferred"),
  TICKETS_UPDATES("tickets.ticketsUpdates"),
  NEW_MENTION("new_mention"),
  INVISIBLE_PUSH("invisible");

  private final String name;

  private NotificationType(String s) {
    name = s;
  }

  /**
   * Returns the wire value from the push payload, which find() compares against.
   */
  @Override
  public String toString() {
    return this.name;
  }

  /**
   * Matches the payload string, not the constant name, and returns null for unknown or null input.
   * Callers must check for null before a switch, which throws on null.
   */
  public static NotificationType find(String s) {
    for (NotificationType type : NotificationType.values()) {
      if (type.toString().equals(s)) {
        return type;
      }
    }

    return null;
  }
}
