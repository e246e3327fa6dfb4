package com.torvitor.gardaza.component.diary.business;

/**
 * One entry of the diary tag categories that DiaryCategoryFactory reads from the cache or the
 * bundled diarycategory.txt asset. Its callers only hold and pass on the list.
 */
public class DiaryCategory {
}
