/*
 * Answers data-service queries by turning each query spec into a RequestQuery (page size, offset,
 * sort) plus a tree of constraints that subclasses resolve. It then packs the matching items and
 * totals into a Response. getData loops over the query specs and calls processQuery, which fills
 * the RequestQuery and hands the resource constraint to processConstraint. processConstraint
 * dispatches on constraint type, recursing through relational and composite constraints, and
 * leaves leaf lookups to the abstract hooks. One RequestQuery object travels down every call for a
 * query, so paging, sort, search text and filter fields set on it reach every hook.
 */
package com.soltevo.scv.util;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.ModelObject;
import com.soltevo.nvpf.api.model.RequestQuery;
import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.query.Comparator;
import com.vmware.vise.data.query.CompositeConstraint;
import com.vmware.vise.data.query.Conjoiner;
import com.vmware.vise.data.query.DataProviderAdapter;
import com.vmware.vise.data.query.ObjectIdentityConstraint;
import com.vmware.vise.data.query.OrderingCriteria;
import com.vmware.vise.data.query.OrderingPropertySpec;
import com.vmware.vise.data.query.PropertyConstraint;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.QuerySpec;
import com.vmware.vise.data.query.RelationalConstraint;
import com.vmware.vise.data.query.RequestSpec;
import com.vmware.vise.data.query.Response;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base DataProviderAdapter. This class provides implementation for
 * methods that are common to all providers. There are abstract
 * methods which are implemented by child classes based on their
 * specific requirements.
 *
 */
public abstract class VscDataAdapter implements DataProviderAdapter {
    private static final Log _logger = LogFactory.getLog(VscDataAdapter.class);

    /**
     * Get the data for the query specs mentioned in request. If exactly one
     * query was specified, the maxResultCount of its result spec is set to
     * the number of returned items.
     */
    @Override
    public Response getData(RequestSpec request) throws ApiException {
        // querySpec is then read without a null check, so callers must supply an array; an empty
        // one gives an empty resultSet array.
        if (request == null) {
            throw new IllegalArgumentException(
                    "request query must not be null.");
        }
        QuerySpec[] querySpecs = request.querySpec;
        _logger.info("getData called with " + querySpecs.length + " queries.");
        List<ResultSet> results = new ArrayList<>(querySpecs.length);
        for (QuerySpec qs : querySpecs) {
            ResultSet rs = processQuery(qs);
            if ((rs != null) && (rs.items != null)) {
                // Only when there is exactly one query, its result spec's maxResultCount is
                // rewritten to the item count actually returned: asking for 100 and getting 37
                // items leaves maxResultCount at 37. With several queries the specs are left as
                // sent.
                if (querySpecs.length == 1 && qs.resultSpec != null) {
                    if((qs.resultSpec.maxResultCount == null) || ((qs.resultSpec.maxResultCount != null) && (qs.resultSpec.maxResultCount != rs.items.length))) {
                        qs.resultSpec.maxResultCount = rs.items.length;
                    }
                }
            }
            // Results keep query order, one per spec, so response.resultSet[i] answers
            // querySpec[i].
            results.add(rs);
        }
        Response response = new Response();
        response.resultSet = results
                .toArray(new ResultSet[0]);
        return response;
    }

    /**
     * Process queries
     *
     * @param qs
     * @return
     * @throws ApiException
     */
    protected ResultSet processQuery(QuerySpec qs) throws ApiException {
        ResultSet rs = new ResultSet();
        try {
            _logger.info("Start- processQuery() - Query Spec: " + qs.name);
            RequestQuery reqQuery = new RequestQuery();
            // Paging values are copied only when present; otherwise those settings on the fresh
            // RequestQuery are left untouched.
            if (qs.resultSpec != null) {
                if (qs.resultSpec.maxResultCount != null) {
                    _logger.info("qs.resultSpec.maxResultCount is: "  + qs.resultSpec.maxResultCount);
                    reqQuery.setMaxResultCount(qs.resultSpec.maxResultCount);
                }
                if (qs.resultSpec.offset != null) {
                    _logger.info("qs.resultSpec.offset is: "  + qs.resultSpec.offset);
                    reqQuery.setOffset(qs.resultSpec.offset);
                }
                // Each ordering spec overwrites the sort flag and column. Only the last spec, and
                // only its first property name, reach the request query; with no order, none do.
                OrderingCriteria order = qs.resultSpec.order;
                for (int i = 0; order != null && i < order.orderingProperties.length; i++) {
                    OrderingPropertySpec ospec = order.orderingProperties[i];
                    _logger.debug("Ordering criteria found : " +
                            ospec.orderingType.name() + " for " +
                            ospec.propertyNames.length
                            + " properties");
                    // Any ordering type whose name is not ASCENDING, compared case-insensitively,
                    // sorts descending.
                    if (ospec.orderingType.name().equalsIgnoreCase("ASCENDING")) {
                        reqQuery.setAscending(true);
                    } else {
                        reqQuery.setAscending(false);
                    }
                    // propertyNames must hold at least one entry.
                    reqQuery.setSortedColumn(ospec.propertyNames[0]);
                }
            }

            // resourceSpec and its constraint are read without a null check; the RequestQuery
            // built above is passed down so every constraint handler sees the same paging and
            // sort.
            ConstraintResult constraintResult = processConstraint(
                    qs.resourceSpec.constraint, qs.resourceSpec.propertySpecs, reqQuery);

            if ((constraintResult.getResult() != null)
                    && (!constraintResult.getResult().isEmpty())) {
                rs.items = constraintResult.getResult().toArray(
                        new ResultItem[constraintResult.getResult().size()]);

                // The handler's count wins only when it exceeds the page, so paging can report a
                // larger total. objCount 250 with 50 items gives totalMatchedObjectCount 250,
                // while objCount 0 or 30 with 50 items gives 50.
                if (constraintResult.getObjCount() > 0
                        && constraintResult.getObjCount() > rs.items.length) {
                    _logger.info("Total matched " + constraintResult.getObjCount()
                            + " is greater than paginated " + rs.items.length);
                    rs.totalMatchedObjectCount = constraintResult.getObjCount();
                } else {
                    _logger.info("Setting totalMatchedObjectCount to current items length "
                            + rs.items.length);
                    rs.totalMatchedObjectCount = rs.items.length;
                }
            } else {
                // With no items the handler's count is still passed on, so a page past the end can
                // report the real total; items becomes an empty array rather than null.
                _logger.info("Constraint Result empty, setting result spec totalMatchedObjectCount to "
                        + constraintResult.getObjCount());
                rs.totalMatchedObjectCount = constraintResult.getObjCount();
                rs.items = new ResultItem[0];
            }

            // queryName echoes the spec's name so callers can match result sets to queries.
            rs.queryName = qs.name;
        } catch (ApiException e) {
            _logger.error("Error processing the query", e);
            throw e;
        }
        if (rs.items != null) {
            _logger.info("End - processQuery() - Result Set contains [" + rs.items.length + "] items.");
        }
        return rs;
    }

    /**
     * Process a constraint by dispatching on its type. The nested constraints
     * of relational and composite constraints are processed.
     *
     *
     * @param constraint
     * @param propertySpecs
     * @return
     * @throws ApiException
     */
    protected ConstraintResult processConstraint(final Constraint constraint,
                                                 PropertySpec[] propertySpecs, RequestQuery requestQuery) throws ApiException {

        // The object identity, composite and property branches only set the list on this fresh
        // object. The relational and simple branches replace it with the handler's own
        // ConstraintResult, including its object count.
        ConstraintResult constraintResult = new ConstraintResult();
        _logger.info("Start - processConstraint(): "
                + constraint.getClass().getName() + ", Target type: " + constraint.targetType);

        try {
            // The instanceof tests come before the simple-name test, so Constraint subclasses are
            // matched by type first.
            if (constraint instanceof ObjectIdentityConstraint) {

                ObjectIdentityConstraint oic = (ObjectIdentityConstraint) constraint;
                constraintResult
                        .setResult(processObjectIdentityConstraint(oic, propertySpecs, requestQuery));

            } else if (constraint instanceof CompositeConstraint) {

                CompositeConstraint cc = (CompositeConstraint) constraint;
                constraintResult.setResult(processCompositeConstraint(cc, propertySpecs, requestQuery));

            } else if (constraint instanceof RelationalConstraint) {

                RelationalConstraint rc = (RelationalConstraint) constraint;

                // A relation whose related side is one identified object goes to the subclass
                // whole. Otherwise the relation is set aside and its related constraint is
                // processed as if it were top-level, with the same property specs and request
                // query.
                if (rc.constraintOnRelatedObject instanceof ObjectIdentityConstraint) {

                    constraintResult = processRelationalConstraint(rc, propertySpecs, requestQuery);

                } else {
                    constraintResult = processConstraint(rc.constraintOnRelatedObject, propertySpecs, requestQuery);
                }

            } else if (constraint instanceof PropertyConstraint) {

                PropertyConstraint pc = (PropertyConstraint) constraint;
                constraintResult.setResult(processPropertyConstraint(pc, propertySpecs, requestQuery));

            } else if (constraint.getClass().getSimpleName()
                    .equals(Constraint.class.getSimpleName())) {
                // Reached only when no typed check matched and the object's simple class name is
                // Constraint.
                constraintResult = processSimpleConstraint(constraint, propertySpecs, requestQuery);

            } else {
                // Unknown constraint types are logged and yield an empty list rather than an
                // error.
                _logger.info("processConstraint() for: " + constraint.toString()
                        + " - Constraint type not supported");
            }
        } catch (ApiException ex) {
            _logger.error("Exception ocurred while processing Constraint - "
                    + constraint.getClass().getName()
                    + ", Target type: "
                    + constraint.targetType, ex);
            throw ex;
        }

        // Handlers may return null; normalizing to an empty list lets processCompositeConstraint
        // and processQuery call size() and isEmpty() without null checks.
        if (constraintResult.getResult() == null) {
            _logger.info("processConstraint() for: "
                    + constraint.targetType
                    + " - No objects selected, nothing to return...");
            constraintResult.setResult(new ArrayList<>());
        }
        _logger.info("End - processConstraint() - found ["
                + constraintResult.getResult().size() + "] objects.");
        return constraintResult;
    }

    /**
     * Process object identity constraint
     *
     * @param constraint
     * @param propertySpecs
     * @return
     * @throws ApiException
     */
    protected List<ResultItem> processObjectIdentityConstraint(
            ObjectIdentityConstraint constraint, PropertySpec[] propertySpecs, RequestQuery requestQuery)
            throws ApiException {
        _logger.info("Start - processObjectIdentityConstraint() for: "
                + constraint.target);
        List<ResultItem> items = new ArrayList<>();
        // The subclass may return null for a target, giving an empty list, so the result holds
        // zero or one item.
        ResultItem item = createObjectIdentityResultItem(constraint.target,
                                propertySpecs, requestQuery);
        if (item != null) {
            items.add(item);
        }
        _logger.info("End - processObjectIdentityConstraint()"
                + " - returning [" + items.size() + "] objects.");
        return items;
    }

    /**
     * Process composite constraints
     *
     * @param cc
     * @param propertySpecs
     * @return
     * @throws ApiException
     */

    protected List<ResultItem> processCompositeConstraint(
            CompositeConstraint cc, PropertySpec[] propertySpecs, RequestQuery requestQuery)
            throws ApiException {
        List<ResultItem> resultItems = new ArrayList<>();

        _logger.info("processCompositeConstraint() - ["
                + cc.nestedConstraints.length
                + "] individual constraints found in composite constraint.");

        // AND narrows step by step: the first nested result becomes the running set and each later
        // one is intersected with it, so {a,b,c} then {b,c,d} leaves {b,c}. Any empty nested
        // result or empty intersection returns at once, and the remaining constraints are not
        // processed.
        if (cc.conjoiner == Conjoiner.AND) {
            for (Constraint constraint : cc.nestedConstraints) {
                // Nested constraints of the plain base Constraint class are skipped and do not
                // narrow the result.
                if (!constraint.getClass().getSimpleName()
                        .equals(Constraint.class.getSimpleName())) {
                    ConstraintResult result = processConstraint(constraint,
                            propertySpecs, requestQuery);
                    if (result.getResult().size() == 0) {
                        return result.getResult();
                    }
                    // The running set can be empty only before the first processed constraint,
                    // because empty results return early above.
                    if (resultItems.size() == 0) {
                        resultItems = result.getResult();
                    } else {
                        resultItems = intersect(resultItems, result.getResult());
                        if (resultItems.size() == 0) {
                            return resultItems;
                        }
                    }
                }
            }
        } else if (cc.conjoiner == Conjoiner.OR) {
            // OR splits its members. Text-match and contains property constraints are gathered
            // into one search over several fields, while each non-property constraint is processed
            // on its own and its items appended, with no removal of duplicates.
            List<String> filters = new ArrayList<>();
            PropertyConstraint pc = null;
            for (Constraint constraint : cc.nestedConstraints) {
                // A property constraint with another comparator is neither added to the filters
                // nor processed, but it still becomes pc.
                if (constraint instanceof PropertyConstraint) {
                    pc = (PropertyConstraint) constraint;
                    if(pc.comparator.equals(Comparator.TEXTUALLY_MATCHES) || pc.comparator.equals(Comparator.CONTAINS)) {
                        filters.add(pc.propertyName);
                    }
                } else {
                    ConstraintResult consResult = processConstraint(constraint,
                            propertySpecs, requestQuery);
                    resultItems.addAll(consResult.getResult());
                }
            }
            if (!filters.isEmpty()) {
                // pc is the last property constraint in the list; the search text is its
                // lowercased value, set only if its comparator is a text match or contains.
                // Example: name CONTAINS "Web" OR host CONTAINS "Web" gives filter fields [name,
                // host] and search text "web".
                if(pc.comparator.equals(Comparator.TEXTUALLY_MATCHES) || pc.comparator.equals(Comparator.CONTAINS)) {
                    String comparableValue = pc.comparableValue.toString().toLowerCase();
                    requestQuery.setSearchText(comparableValue);
                }
                // Filter fields and search text stay on the shared RequestQuery, so the single
                // processPropertyConstraint call below searches all gathered fields at once.
                requestQuery.setFilterFields(filters
                        .toArray(new String[filters.size()]));
                resultItems.addAll(processPropertyConstraint(pc, propertySpecs, requestQuery));
            }

        }
        // Conjoiners other than AND and OR fall through to an empty list.
        return resultItems;
    }

    /**
     * Intersect the common result items returned by individual constraints of
     * composite constraints
     *
     * @param list1
     * @param list2
     * @return an intersection of list1 and list2
     */
    private List<ResultItem> intersect(List<ResultItem> list1,
                                       List<ResultItem> list2) {
        // Keeps list1's items in list1's order, matching on the resolver's resource id (server id
        // plus object id) rather than object identity; the nested scan costs about size(list1)
        // times size(list2) resolver calls.
        List<ResultItem> intersection = new ArrayList<>();
        for (ResultItem item1 : list1) {
            // Items without a resource object in list1 are dropped. Every other resourceObject, in
            // both lists, must be a URI the resolver accepts, or getId throws
            // IllegalArgumentException.
            if (item1.resourceObject == null) {
                continue;
            }
            String resourceId1 = getVscUriResolver()
                    .getId((URI) item1.resourceObject);
            for (ResultItem item2 : list2) {
                String resourceId2 = getVscUriResolver().getId(
                        (URI) item2.resourceObject);
                if (resourceId1.equals(resourceId2)) {
                    intersection.add(item1);
                    break;
                }
            }
        }
        return intersection;
    }

    /**
     * Util function to collect all the property names specified in the
     * property specs
     *
     * @param pSpecs
     * @return property names array
     */
    protected String[] identifyRequestedProperties(PropertySpec[] pSpecs) {
        // Flattens names in spec order, keeping duplicates; null specs give an empty array, so
        // createResultItem then builds an item with no properties.
        List<String> properties = new ArrayList<>();
        if (pSpecs != null) {
            for (PropertySpec pSpec : pSpecs) {
                for (String property : pSpec.propertyNames) {
                    properties.add(property);
                }
            }
        }
        _logger.info("identifyRequestedProperties()"
                + " - Requested properties are: " + properties);
        return properties.toArray(new String[0]);
    }

    /**
     * Create the result item object
     *
     * @param model
     * @param propertySpecs
     * @return
     */
    protected ResultItem createResultItem(ModelObject model,
                                          PropertySpec[] propertySpecs) throws ApiException {
        try {
            String[] requestedProperties = identifyRequestedProperties(propertySpecs);
            ResultItem ri = new ResultItem();
            // The model's URI becomes the item's resource object, which intersect later resolves
            // to a resource id.
            ri.resourceObject = model.getURI();

            // Each requested name gets a PropertyValue at the same index, even when its value is
            // null, so the properties array matches the request in length and order.
            PropertyValue[] propValArr = new PropertyValue[requestedProperties.length];
            Object value = null;
            for (int i = 0; i < requestedProperties.length; i++) {
                String requestedProperty = requestedProperties[i];

                PropertyValue pv = new PropertyValue();
                pv.resourceObject = model.getURI();
                pv.propertyName = requestedProperty;

                value = getObjectPropertyValue(model, requestedProperty);

                // policyNames is cast to String[] and joined: ["a","b"] builds "a , b , ", and
                // dropping the last two characters gives "a , b ". An empty array leaves the
                // builder empty, so the value stays the empty array.
                if(pv.propertyName.equals("policyNames")) {
                    String[] policyArray = (String[]) value;
                    StringBuilder builder = new StringBuilder();
                    if(policyArray != null) {
                        for (String s : policyArray) {
                            builder.append(s + " , ");
                        }
                    }
                    if(policyArray != null && builder.length() > 2) {
                        value = builder.substring(0, builder.length()-2);
                    }
                }
                // A null value leaves pv.value unassigned.
                if (value != null) {
                    pv.value = value;
                }
                propValArr[i] = pv;
            }
            ri.properties = propValArr;
            return ri;
        } catch (Exception ex) {
            _logger.error("Exception while creating result item.", ex);
            // Any failure, including a ClassCastException from a policyNames value that is not a
            // String[], is logged and rethrown as ApiException carrying only the message.
            throw new ApiException(ex.getMessage());
        }
    }

    /**
     * Returns null with a warning for six property names, without asking the model; every other
     * name is read through model.getProperty.
     */
    protected Object getObjectPropertyValue(ModelObject model, String requestedProperty) {
        Object value;
        if (requestedProperty.equals("config.template")
                || requestedProperty.equals("primaryIconId")
                || requestedProperty.equals("labelIds")
                || requestedProperty.equals("grantedPrivileges")
                || requestedProperty.equals("isRootFolder")
                || requestedProperty.equals("customAttributeFields")) {
            _logger.warn("Request for unrecognized property: "
                    + requestedProperty);
            value = null;
        } else {
             value = model.getProperty(requestedProperty);
        }
        return value;
    }

    /**
     * Cast the target to a URI, or return null if it is not one
     *
     * @param target
     * @return
     */
    protected URI toURI(Object target) {
        // Null and non-URI targets both give null, so callers need only one null check.
        if (!(target instanceof URI)) {
            return null;
        }
        return (URI) target;
    }

    /**
     * Called for objects of the plain Constraint class; the returned ConstraintResult is used as
     * is, so its object count can feed totalMatchedObjectCount.
     */
    protected abstract ConstraintResult processSimpleConstraint(
            Constraint constraint, PropertySpec[] propertySpecs, RequestQuery requestQuery)
            throws ApiException;

    /**
     * Called only when the related constraint is an ObjectIdentityConstraint; the whole
     * ConstraintResult is passed up unchanged.
     */
    protected abstract ConstraintResult processRelationalConstraint(
            RelationalConstraint constraint, PropertySpec[] propertySpecs, RequestQuery requestQuery)
            throws ApiException;

    /**
     * Returning null means no item, and processObjectIdentityConstraint then yields an empty list.
     */
    protected abstract ResultItem createObjectIdentityResultItem(Object target,
                                                                 PropertySpec[] propertySpecs, RequestQuery requestQuery)
            throws ApiException;

    /**
     * Called for standalone property constraints, and once per OR composite, when the RequestQuery
     * carries filter fields and possibly search text.
     */
    protected abstract List<ResultItem> processPropertyConstraint(
            PropertyConstraint constraint, PropertySpec[] propertySpecs, RequestQuery requestQuery)
            throws ApiException;

    /**
     * intersect calls this for every item comparison, so the resolver returned must accept the
     * URIs of all compared items.
     */
    public abstract VscUriResolver getVscUriResolver();

}
