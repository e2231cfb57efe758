package com.ai.bss;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Starts the product spec service; scanning com.ai.bss picks up the services, the sibling modules
 * and the framework stand-ins.
 */
@SpringBootApplication
public class ResourceSpecApplication {

    public static void main(String[] args) {
        SpringApplication.run(ResourceSpecApplication.class, args);
    }
}
