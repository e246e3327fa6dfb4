/*
 * A serializable pair of counts, one for finished items and one for ongoing items.
 */
package com.torvitor.gardaza.component.followup.business;

import java.io.Serializable;

@SuppressWarnings("unused")
public class SummaryCount implements Serializable {
    public int finish_count;
    public int ongo_count;
}
