/*
 * Abstract NavigationPage subtype that declares no members of its own.
 */
package com.meldelin.app.ivycamera.common;

import com.meldelin.app.ivycamera.NavigationPage;

public abstract class SupportListViewRefresh extends NavigationPage  {
}
