/*
 * Dagger Factory for HomePageViewModel that holds one Provider for each of the three repositories.
 * get() asks the providers for instances in note, folder, tag order and hands them to newInstance,
 * which calls the constructor with them. Whether repositories are shared or fresh therefore
 * depends on the providers given to create(). Unlike the repository factories, create() builds a
 * new factory on each call because every factory has to capture its own providers.
 */
package com.xh.homepage.viewmodel;

import com.xh.homepage.repository.FolderRepository;
import com.xh.homepage.repository.NoteRepository;
import com.xh.homepage.repository.TagRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HomePageViewModel_Factory implements Factory<HomePageViewModel> {
  private final Provider<NoteRepository> noteRepositoryProvider;

  private final Provider<FolderRepository> folderRepositoryProvider;

  private final Provider<TagRepository> tagRepositoryProvider;

  private HomePageViewModel_Factory(Provider<NoteRepository> noteRepositoryProvider,
      Provider<FolderRepository> folderRepositoryProvider,
      Provider<TagRepository> tagRepositoryProvider) {
    this.noteRepositoryProvider = noteRepositoryProvider;
    this.folderRepositoryProvider = folderRepositoryProvider;
    this.tagRepositoryProvider = tagRepositoryProvider;
  }

  @Override
  public HomePageViewModel get() {
    return newInstance(noteRepositoryProvider.get(), folderRepositoryProvider.get(), tagRepositoryProvider.get());
  }

  public static HomePageViewModel_Factory create(Provider<NoteRepository> noteRepositoryProvider,
      Provider<FolderRepository> folderRepositoryProvider,
      Provider<TagRepository> tagRepositoryProvider) {
    return new HomePageViewModel_Factory(noteRepositoryProvider, folderRepositoryProvider, tagRepositoryProvider);
  }

  /**
   * Lets a caller that already holds the three repositories build the view model without any
   * providers.
   */
  public static HomePageViewModel newInstance(NoteRepository noteRepository,
      FolderRepository folderRepository, TagRepository tagRepository) {
    return new HomePageViewModel(noteRepository, folderRepository, tagRepository);
  }
}
