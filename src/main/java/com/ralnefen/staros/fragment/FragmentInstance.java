/*
 * Lazily creates one `SystemUpdateFragment` and caches it in a static field. The synchronized
 * getter makes simultaneous first calls build only one instance.
 */
package com.ralnefen.staros.fragment;

//单例模式获取fragment实例，防止在切换到其他fragment时会冲掉软件更新界面
public class FragmentInstance {

	public static SystemUpdateFragment sysFragment = null;
	//返回SystemUpdateFragment类的实例
	public synchronized static SystemUpdateFragment getsysFragment(){
		//当sysFragment为空时创建新的SystemUpdateFragment类的实例
		if (sysFragment == null) {
			sysFragment = new SystemUpdateFragment();
		}
		//返回SystemUpdateFragment类的实例
		return sysFragment;
	}

}
