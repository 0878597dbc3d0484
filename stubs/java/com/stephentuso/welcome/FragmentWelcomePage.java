/*
 * Stand-in for the welcome-screen library's fragment page, which no registry here serves: the
 * page shows the fragment that its subclass gives.
 */
package com.stephentuso.welcome;

public abstract class FragmentWelcomePage extends WelcomePage {
}
