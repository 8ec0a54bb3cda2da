package beldetia.jchem.ws2base.util.spring;

import org.springframework.context.ApplicationContext;

/**
 * Spring helpers for objects that are created with new.
 */
public final class ApplicationContextUtils {

    private ApplicationContextUtils() {
    }

    /**
     * Injects the @Autowired and @Resource members of a bean that the context did not create.
     */
    public static void manualAutowire(ApplicationContext context, Object bean) {
        context.getAutowireCapableBeanFactory().autowireBean(bean);
    }
}
