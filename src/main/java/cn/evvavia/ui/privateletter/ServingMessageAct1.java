package cn.evvavia.ui.privateletter;

/**
 * The service message stream opened from the message list; the screen of ServingMessageAct.
 */
public class ServingMessageAct1 extends ServingMessageAct {
}
