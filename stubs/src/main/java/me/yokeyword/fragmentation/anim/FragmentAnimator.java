// Stand-in for fragmentation's FragmentAnimator (me.yokeyword.fragmentation.anim): the four transition animations (0 = none).
package me.yokeyword.fragmentation.anim;

public class FragmentAnimator {
    protected int enter, exit, popEnter, popExit;

    public int getEnter() { return enter; }
    public int getExit() { return exit; }
    public int getPopEnter() { return popEnter; }
    public int getPopExit() { return popExit; }
}
