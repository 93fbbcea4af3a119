/* Stand-in for the NotchTools library's notch description (not served): it holds nothing. */
package notchtools.geek.com.notchtools.core;

public class NotchProperty {
}
