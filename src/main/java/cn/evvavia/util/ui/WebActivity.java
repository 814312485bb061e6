package cn.evvavia.util.ui;

/**
 * The help and feedback page of MyFragment, shown in WebAct.
 */
public class WebActivity extends WebAct {
}
