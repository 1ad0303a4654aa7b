/*
 * Intercepts proxied calls. When the request target is a Class, the shared RateLimiter checks that
 * class, the method and the arguments. A result of -1 or -2 aborts the call with
 * MspRateLimitExceededException carrying code 3013 or 3014.
 */
package com.heytap.mspsdk.ratelimit;

import com.heytap.mspsdk.interceptor.Interceptor;
import com.heytap.mspsdk.interceptor.InterceptorChain;
import com.heytap.mspsdk.proxy.ProxyRequest;
import com.heytap.mspsdk.proxy.ProxyResponse;

public class RateLimitInterceptor implements Interceptor {
    @Override
    public Object intercept(InterceptorChain<ProxyRequest, Object, ProxyResponse> chain) {
        ProxyResponse result = chain.call();
        ProxyRequest request = chain.request();
        if (request.getTarget() instanceof Class) {
            int rateLimitResult = RateLimiter.getInstance().check((Class) request.getTarget(), request.getMethod(), request.getArgs());
            if (rateLimitResult == -1) {
                throw new MspRateLimitExceededException(3013, "ipc call interval too short");
            }

            if (rateLimitResult == -2) {
                throw new MspRateLimitExceededException(3014, "ipc rate limit exceeded in time window");
            }
        }

        // Requests with a non-Class target, and any other check result, continue down the chain
        // unchanged.
        return chain.proceed(request);
    }
}
