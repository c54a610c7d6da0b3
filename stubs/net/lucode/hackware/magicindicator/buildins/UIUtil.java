// Stand-in for an unserved library (see the README's list of stand-ins).
package net.lucode.hackware.magicindicator.buildins;

public class UIUtil {
}
