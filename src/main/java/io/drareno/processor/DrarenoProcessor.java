/*
 * Annotation processor that, in its first round, collects every non-abstract class annotated with
 * DrarenoClass (and not marked ignore), searching the root types and all their nested types. It
 * then adds the SDK's own persisted classes found on the class path. From these it writes one
 * mediator source holding class lists, store names, lazy and auto-save classes, ignored
 * properties, name maps and a schema per class. Each class compiled in this round also gets a
 * proxy subclass; only a lazy-loading class gets getters that call load with the property name
 * before delegating to super. All output is Java text built in strings and written through the
 * Filer, and an AnnotationProcessor annotation set to DISABLED on any element of the round stops
 * it.
 */
package io.drareno.processor;

import io.drareno.annotations.AnnotationProcessor;
import io.drareno.annotations.DrarenoClass;
import io.drareno.annotations.Encrypt;
import io.drareno.annotations.Ignore;
import io.drareno.annotations.Indexed;
import io.drareno.annotations.PrimaryKey;
import io.drareno.annotations.Required;
import io.drareno.annotations.Serializer;
import io.drareno.constants.Constants;
import io.drareno.constants.DrarenoMediatorConstants;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.ExecutableType;
import javax.lang.model.type.MirroredTypeException;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;
import javax.tools.Diagnostic;

/**
 * Generates io.drareno.generated.DrarenoMediator (the model classes, their schemas and settings) and a
 * DrarenoProxy per model class, wherever model classes are compiled (an app, the tests).
 */
@SupportedAnnotationTypes("*")
public class DrarenoProcessor extends AbstractProcessor {

    /**
     * These are appended after the app's classes, so they get mediator entries and schemas but no
     * proxy; appClasses marks where they start.
     */
    private static final String[] SDK_CLASSES = {"io.drareno.permissions.DrarenoUser", Constants.DRARENO_OBJECT_FULL_NAME};

    /**
     * Set on the first non-final round and never reset, so one processor instance writes each file
     * at most once; the Filer refuses to create the same source file twice in a compilation.
     */
    private boolean generated = false;

    @Override
    public SourceVersion getSupportedSourceVersion() {
        // Reports the running compiler's newest version, so sources at any level are accepted
        // without a version warning.
        return SourceVersion.latestSupported();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        // the generated proxies come back in the next round: generate only once
        if (generated || roundEnv.processingOver()) {
            // Returning false leaves the annotations unclaimed; with "*" supported, claiming them
            // would hide every annotation from other processors.
            return false;
        }
        // Set before the DISABLED check, so a disabled compilation also stays silent in the later
        // rounds.
        generated = true;

        for (Element element : roundEnv.getElementsAnnotatedWith(AnnotationProcessor.class)) {
            // One element carrying the DISABLED value is enough to write nothing; the bare
            // annotation, as in the tests, leaves generation on.
            if (element.getAnnotation(AnnotationProcessor.class).value() == io.drareno.constants.AnnotationProcessor.DISABLED) {
                return false;
            }
        }
        List<TypeElement> classes = new ArrayList<>();
        // The walk is recursive, so a static nested model such as AnnotationProcessorTest.Pin is
        // found.
        collect(ElementFilter.typesIn(roundEnv.getRootElements()), classes);
        // Classes before this index are compiled now and get proxies; the ones added below come
        // from the class path.
        int appClasses = classes.size();

        // the SDK's own persisted classes, which the app does not compile
        for (String name : SDK_CLASSES) {
            // getTypeElement gives null when the class is not on the class path, and the contains
            // check keeps an SDK class compiled in this round from being listed twice.
            TypeElement type = processingEnv.getElementUtils().getTypeElement(name);
            if (type != null && !classes.contains(type)) {
                classes.add(type);
            }
        }
        try {
            writeMediator(classes, appClasses);
            for (TypeElement type : classes.subList(0, appClasses)) {
                writeProxy(type);
            }
        } catch (IOException e) {
            // An IOException, such as the Filer refusing an existing file, becomes a compile error
            // reported through the Messager instead of an exception thrown out of the processor.
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "Drareno: " + e.getMessage());
        }
        return false;
    }

    /**
     * Depth-first, so a class comes before its nested types. A type qualifies only if it is a
     * CLASS (interfaces and enums are not), is annotated, has ignore false, and is not abstract.
     * Nested types are searched even when the outer type does not qualify.
     */
    private void collect(Iterable<TypeElement> types, List<TypeElement> classes) {
        for (TypeElement type : types) {
            DrarenoClass drarenoClass = type.getAnnotation(DrarenoClass.class);
            if (type.getKind() == ElementKind.CLASS && drarenoClass != null && !drarenoClass.ignore()
                    && !type.getModifiers().contains(Modifier.ABSTRACT)) {
                classes.add(type);
            }
            collect(ElementFilter.typesIn(type.getEnclosedElements()), classes);
        }
    }

    /**
     * One pass over the classes fills a list or map body for each generated method, and these are
     * then spliced into the source text. For an app class a.Note, classList gets a.Note.class, and
     * the name maps get a.Note.class to "Note", "a.Note" to a.Note.class, plus the same three
     * entries for its proxy.
     */
    private void writeMediator(List<TypeElement> classes, int appClasses) throws IOException {
        List<String> classList = new ArrayList<>();
        List<String> lazyClasses = new ArrayList<>();
        List<String> autoSaveClasses = new ArrayList<>();
        // The LinkedHashSet drops duplicate store names while keeping first-seen order, so each
        // store is listed once.
        Set<String> stores = new LinkedHashSet<>();
        StringBuilder ignored = new StringBuilder();
        StringBuilder simpleNames = new StringBuilder();
        StringBuilder canonicalNames = new StringBuilder();
        StringBuilder classesForName = new StringBuilder();
        StringBuilder schemas = new StringBuilder();

        for (int i = 0; i < classes.size(); i++) {
            TypeElement type = classes.get(i);
            DrarenoClass drarenoClass = type.getAnnotation(DrarenoClass.class);
            String name = type.getQualifiedName().toString();
            String simpleName = type.getSimpleName().toString();
            String literal = name + ".class";

            classList.add(literal);
            if (drarenoClass.lazyLoading()) {
                lazyClasses.add(literal);
            }
            if (drarenoClass.autoSave()) {
                autoSaveClasses.add(literal);
            }
            stores.add(drarenoClass.store());
            put(simpleNames, literal, quote(simpleName));
            put(canonicalNames, literal, quote(name));
            // This map runs the other way, from the canonical name string back to the class
            // literal.
            put(classesForName, quote(name), literal);
            // SDK classes have no generated proxy, so no entry may name a proxy class for them, or
            // the mediator would not compile.
            if (i < appClasses) {
                // the proxy is named after the class's canonical name, wherever its file lives
                String proxyLiteral = proxyName(type) + ".class";
                put(simpleNames, proxyLiteral, quote(simpleName + Constants.PROXY_CLASS_ENDING));
                put(canonicalNames, proxyLiteral, quote(name + Constants.PROXY_CLASS_ENDING));
                put(classesForName, quote(name + Constants.PROXY_CLASS_ENDING), proxyLiteral);
            }

            // classSchema registers the schema under the simple name, and the property calls that
            // follow reuse the local schema variable.
            schemas.append("\n        schema = classSchema(schemas, ").append(quote(simpleName)).append(", ")
                    .append(drarenoClass.version()).append(", ").append(quote(drarenoClass.store())).append(");\n");
            List<String> ignoredProperties = new ArrayList<>();
            // With no limit, the walk climbs every superclass, so fields declared in DrarenoObject
            // or a base class become properties unless they are ignored.
            for (VariableElement field : fields(type, null)) {
                String fieldName = quote(field.getSimpleName().toString());
                // Ignored fields get no property and are listed in the ignored map instead.
                if (isIgnored(field)) {
                    ignoredProperties.add(fieldName);
                    continue;
                }
                Encrypt encrypt = field.getAnnotation(Encrypt.class);
                // Erasure turns List<String> into List, so the class literal is legal Java; a
                // primitive int stays int and gives int.class.
                schemas.append("        property(schema, ").append(fieldName).append(", ")
                        .append(processingEnv.getTypeUtils().erasure(field.asType())).append(".class, ")
                        .append(field.getAnnotation(PrimaryKey.class) != null).append(", ")
                        .append(field.getAnnotation(Required.class) != null).append(", ")
                        .append(field.getAnnotation(Indexed.class) != null).append(", ")
                        .append(encrypt == null ? "null" : quote(encrypt.value())).append(", ")
                        .append(serializer(field)).append(");\n");
            }
            // A class with no ignored fields gets Arrays.asList(), an empty list and not null.
            put(ignored, literal, "Arrays.asList(" + String.join(", ", ignoredProperties) + ")");
        }

        List<String> storeNames = new ArrayList<>();
        for (String store : stores) {
            storeNames.add(quote(store));
        }

        String source = "package " + DrarenoMediatorConstants.PACKAGE_NAME + ";\n\n"
                + "import io.drareno.constants.Type;\n"
                + "import io.drareno.schemas.ClassSchema;\n"
                + "import io.drareno.schemas.PropertySchema;\n"
                + "import io.drareno.utils.SerializerUtil;\n\n"
                + "import java.util.Arrays;\n"
                + "import java.util.HashMap;\n"
                + "import java.util.List;\n"
                + "import java.util.Map;\n\n"
                + "/**\n * Generated by io.drareno.processor.DrarenoProcessor: the Drareno classes of this compilation.\n */\n"
                + "@SuppressWarnings({\"rawtypes\", \"unchecked\"})\n"
                + "public class " + DrarenoMediatorConstants.CLASS_NAME + " {\n\n"
                + listMethod("Class", DrarenoMediatorConstants.METHOD_GET_CLASS_LIST, classList)
                + listMethod("String", DrarenoMediatorConstants.METHOD_GET_STORE_NAMES, storeNames)
                + listMethod("Class", DrarenoMediatorConstants.METHOD_GET_LAZY_LIST_CLASSES, lazyClasses)
                + listMethod("Class", DrarenoMediatorConstants.METHOD_GET_AUTO_SAVE_CLASSES, autoSaveClasses)
                + mapMethod("Class, List<String>", DrarenoMediatorConstants.METHOD_GET_IGNORED_PROPERTIES, ignored)
                + mapMethod("Class, String", DrarenoMediatorConstants.METHOD_GET_SIMPLE_CLASS_NAMES, simpleNames)
                + mapMethod("Class, String", DrarenoMediatorConstants.METHOD_GET_CANONICAL_CLASS_NAMES, canonicalNames)
                + mapMethod("String, Class", DrarenoMediatorConstants.METHOD_GET_CLASSES_FOR_NAME, classesForName)
                + "    public Map<String, ClassSchema> " + DrarenoMediatorConstants.METHOD_GET_OBJECT_SCHEMAS + "() {\n"
                + "        Map<String, ClassSchema> schemas = new HashMap<>();\n"
                + "        ClassSchema schema;\n" + schemas + "\n"
                + "        return schemas;\n"
                + "    }\n\n"
                + "    private static ClassSchema classSchema(Map<String, ClassSchema> schemas, String name, int version, String store) {\n"
                + "        ClassSchema schema = new ClassSchema();\n"
                + "        schema.setName(name);\n"
                + "        schema.setVersion(version);\n"
                + "        schema.addMetaData(\"store\", store);\n"
                + "        schemas.put(name, schema);\n"
                + "        return schema;\n"
                + "    }\n\n"
                + "    private static void property(ClassSchema schema, String name, Class typeClass, boolean primaryKey,\n"
                + "                                 boolean required, boolean indexed, String encryptionMode, Class serializer) {\n"
                + "        PropertySchema property = new PropertySchema();\n"
                + "        property.setName(name);\n"
                + "        property.setTypeClass(typeClass);\n"
                + "        // with a serializer the column holds the serializer's output type\n"
                + "        property.setType(serializer == null ? Type.classToType(typeClass) : SerializerUtil.dataTypeOfSerializedObject(serializer));\n"
                + "        property.setPrimaryKey(primaryKey);\n"
                + "        property.setRequired(required);\n"
                + "        property.setIndexed(indexed);\n"
                + "        property.setEncrypt(encryptionMode != null);\n"
                + "        property.setEncryptionMode(encryptionMode);\n"
                + "        if (serializer != null) {\n"
                + "            property.setSerializerClass(serializer);\n"
                + "            property.setSerializerName(serializer.getName());\n"
                + "        }\n"
                + "        schema.addPropertySchema(name, property);\n"
                + "    }\n"
                + "}\n";
        // The mediator's fixed canonical name means one mediator per compilation.
        write(DrarenoMediatorConstants.CANONICAL_NAME, source);
    }

    /**
     * The proxy extends its class; for a lazy loading class each getter of a persisted property loads the property first.
     */
    private void writeProxy(TypeElement type) throws IOException {
        // Stays empty for a class that is not lazy, so its proxy is a bare subclass.
        StringBuilder getters = new StringBuilder();

        if (type.getAnnotation(DrarenoClass.class).lazyLoading()) {
            // Both getX and isX map to field x, so "title" covers getTitle and isTitle. The walk
            // stops before DrarenoObject, leaving out its fields and those above it.
            Map<String, String> properties = new HashMap<>();
            TypeElement drarenoObject = processingEnv.getElementUtils().getTypeElement(Constants.DRARENO_OBJECT_FULL_NAME);
            for (VariableElement field : fields(type, drarenoObject)) {
                if (!isIgnored(field)) {
                    String name = field.getSimpleName().toString();
                    String capitalized = Character.toUpperCase(name.charAt(0)) + name.substring(1);
                    properties.put("get" + capitalized, name);
                    properties.put("is" + capitalized, name);
                }
            }
            // getAllMembers includes inherited methods, so a getter declared in a base class is
            // overridden too. Getters that take parameters, or are static, final or private, are
            // skipped because they cannot be overridden this way.
            for (ExecutableElement method : ElementFilter.methodsIn(processingEnv.getElementUtils().getAllMembers(type))) {
                String name = method.getSimpleName().toString();
                Set<Modifier> modifiers = method.getModifiers();
                if (!properties.containsKey(name) || !method.getParameters().isEmpty() || modifiers.contains(Modifier.STATIC)
                        || modifiers.contains(Modifier.FINAL) || modifiers.contains(Modifier.PRIVATE)) {
                    continue;
                }
                // Keeps the getter's own access, since an override may not reduce visibility; a
                // package-private getter gets no modifier.
                String access = modifiers.contains(Modifier.PUBLIC) ? "public " : modifiers.contains(Modifier.PROTECTED) ? "protected " : "";
                // the return type as the class sees it: a getter inherited from a generic class returns the type argument
                TypeMirror returnType = ((ExecutableType) processingEnv.getTypeUtils().asMemberOf((DeclaredType) type.asType(), method)).getReturnType();
                // For LazyNote.getTitle this emits load("title"); return super.getTitle(); and the
                // test sees the field null until the getter runs.
                getters.append("\n    ").append(access).append(returnType).append(" ").append(name).append("() {\n")
                        .append("        load(").append(quote(properties.get(name))).append(");\n")
                        .append("        return super.").append(name).append("();\n")
                        .append("    }\n");
            }
        }
        String proxyName = proxyName(type);
        String packageName = processingEnv.getElementUtils().getPackageOf(type).getQualifiedName().toString();
        // No constructor is written, so the proxy has only the implicit no-argument one, which
        // needs an accessible no-argument constructor in the model class.
        String source = "package " + packageName + ";\n\n"
                + "/**\n * Generated by io.drareno.processor.DrarenoProcessor: the proxy of " + type.getQualifiedName() + ".\n */\n"
                + "public class " + proxyName.substring(proxyName.lastIndexOf('.') + 1) + " extends " + type.getQualifiedName() + " {\n"
                + getters
                + "}\n";
        write(proxyName, source);
    }

    /**
     * The fields of the class and its superclasses, up to the given class (excluded) or to the end.
     */
    private List<VariableElement> fields(TypeElement type, TypeElement upTo) {
        // Fields of the subclass come first, then those of each superclass. The loop ends at upTo
        // (excluded), or when the superclass kind is not DECLARED, as past Object.
        List<VariableElement> fields = new ArrayList<>();
        while (type != null && !type.equals(upTo)) {
            fields.addAll(ElementFilter.fieldsIn(type.getEnclosedElements()));
            TypeMirror superclass = type.getSuperclass();
            type = superclass.getKind() == TypeKind.DECLARED ? (TypeElement) ((DeclaredType) superclass).asElement() : null;
        }
        return fields;
    }

    private static boolean isIgnored(VariableElement field) {
        // Static and transient fields count as ignored just like those annotated Ignore.
        return field.getAnnotation(Ignore.class) != null || field.getModifiers().contains(Modifier.STATIC)
                || field.getModifiers().contains(Modifier.TRANSIENT);
    }

    private static String serializer(VariableElement field) {
        Serializer serializer = field.getAnnotation(Serializer.class);
        if (serializer == null) {
            return "null";
        }
        try {
            // Reading a Class-valued annotation member works only if the class is already loaded;
            // otherwise it throws MirroredTypeException, whose mirror prints the qualified name.
            return serializer.value().getCanonicalName() + ".class";
        } catch (MirroredTypeException e) {
            return e.getTypeMirror() + ".class";
        }
    }

    /**
     * The proxy's file: in the class's package, a nested class's proxy named Outer_InnerDrarenoProxy.
     */
    private String proxyName(TypeElement type) {
        String packageName = processingEnv.getElementUtils().getPackageOf(type).getQualifiedName().toString();
        String name = type.getQualifiedName().toString();
        // For io.drareno.AnnotationProcessorTest.Pin in package io.drareno, the text after
        // "io.drareno." is AnnotationProcessorTest.Pin, which becomes AnnotationProcessorTest_Pin
        // plus the suffix.
        return packageName + "." + name.substring(packageName.length() + 1).replace('.', '_') + Constants.PROXY_CLASS_ENDING;
    }

    private void write(String name, String source) throws IOException {
        // The new source is compiled in the next round, which is why process skips every round
        // after the first; try-with-resources closes the writer even if writing fails.
        try (Writer writer = processingEnv.getFiler().createSourceFile(name).openWriter()) {
            writer.write(source);
        }
    }

    private static void put(StringBuilder map, String key, String value) {
        // Emits one statement that uses the local variable map, which only exists inside a body
        // built by mapMethod.
        map.append("        map.put(").append(key).append(", ").append(value).append(");\n");
    }

    private static String listMethod(String type, String name, List<String> items) {
        // The explicit type argument fixes the element type, so an empty list still matches the
        // declared return type.
        return "    public List<" + type + "> " + name + "() {\n"
                + "        return Arrays.<" + type + ">asList(" + String.join(", ", items) + ");\n"
                + "    }\n\n";
    }

    private static String mapMethod(String types, String name, StringBuilder puts) {
        return "    public Map<" + types + "> " + name + "() {\n"
                + "        Map<" + types + "> map = new HashMap<>();\n"
                + puts
                + "        return map;\n"
                + "    }\n\n";
    }

    private static String quote(String value) {
        // Backslashes are escaped before quotes, or the backslash added before each quote would be
        // doubled; a"b becomes "a\"b".
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
