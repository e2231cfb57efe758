// Stand-in for the framework's PageInfo: zero-based page number, page size, and the total the query sets.
package com.ai.bss.infrastructure.protocol;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class PageInfo {

    private int pageNumber;
    private int pageSize;
    private Long totalNumber;

    public PageInfo(int pageNumber, int pageSize) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }
}
