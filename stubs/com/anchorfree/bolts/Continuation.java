// Stand-in for the maker's copy of Bolts: the continuation that Task hands on to bolts.Task.
package com.anchorfree.bolts;

public interface Continuation<TTaskResult, TContinuationResult> {
    TContinuationResult then(Task<TTaskResult> task) throws Exception;
}
