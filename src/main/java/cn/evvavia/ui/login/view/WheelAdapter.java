package cn.evvavia.ui.login.view;

/**
* @Description:Wheel模型，显示field某个字段名称
*/
public interface WheelAdapter {
    /**获取Item个数*/
    public int getItemsCount();
    /**获取Item内容*/
    public String getItem(int index);
    /**获取内容最大长度*/
    public int getMaximumLength();
}
