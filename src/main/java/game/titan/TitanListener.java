/*
 * Callbacks sent to observers of a Titan when one is set or changed.
 */
package game.titan;

public interface TitanListener {
    void onTitanSet(Titan titan);
    void onTitanChanged(Titan titan);
}
