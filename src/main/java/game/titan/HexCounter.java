package game.titan;

import com.ralmeria.utils.map.Hex;

/**
 * A hex together with a count.
 *
 */
public class HexCounter {
    private Hex location;
    private int count;
    /**
     * HexCounter constructor
     * @param target Hex
     * @param  counted  number 
     */
    public HexCounter(Hex target, int counted){
        // Nothing is checked here: any hex, including null, and any count, negative too, are
        // stored exactly as given.
        location = target;
        count = counted;
    }

	/**
	 * 取得Hex
	 * @return target Hex
	 */
    public final Hex getLocation(){
        return location;
    }
    
	/**
	 * 获取计数值
	 * @return count number
	 */
    public final int getCount(){
        return count;
    }
    
	/**
	 * 设置计数值 
	 * @param   counted number
	 */
    public final void setCount(int counted){
        count = counted;
    }

}
