/*
 * Interface whose one method receives a HomePageActivity to have its dependencies injected.
 */
package com.xh.homepage;

public interface HomePageActivity_GeneratedInjector {
  void injectHomePageActivity(HomePageActivity homePageActivity);
}
