/*
 * An empty follower screen with only the behaviour of BaseReceiverAct.
 */
package cn.evvavia.ui.my;

import cn.evvavia.ui.BaseReceiverAct;

public class MyFollowerAct extends BaseReceiverAct {
}
