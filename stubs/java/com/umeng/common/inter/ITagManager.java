// Stand-in for the Umeng push SDK: the tag manager's contract and its result.
package com.umeng.common.inter;

import com.umeng.message.tag.TagManager;

public interface ITagManager {
    void add(TagManager.TCallBack callBack, String... tags);

    class Result {
        public String status;
        public int remain;
    }
}
