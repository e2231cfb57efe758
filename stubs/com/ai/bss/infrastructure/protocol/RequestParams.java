// Stand-in for the framework's RequestParams: a paged request body carrying the business parameters.
package com.ai.bss.infrastructure.protocol;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RequestParams<T> {

    private Integer pageNumber;
    private Integer pageSize;
    private T businessParams;
}
