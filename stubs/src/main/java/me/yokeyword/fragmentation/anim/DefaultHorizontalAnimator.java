// Stand-in for fragmentation's DefaultHorizontalAnimator (me.yokeyword.fragmentation.anim): screens change without animation.
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
}
