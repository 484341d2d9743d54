/*
 * Contract for views that show and hide themselves when asked.
 */
package com.valvadex.wedoli.view;

public interface ViewBaseAction {
    
    /** 以下两个方法一定要实现 */
    public void show();//显示对应的View 
    
    public void hide();//隐藏对应的View
    
}
